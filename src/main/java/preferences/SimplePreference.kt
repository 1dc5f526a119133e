package preferences

import android.content.Context

/**
 * Preferenza che esegue un'azione quando viene toccata (setOnClickListener).
 */
open class SimplePreference(context: Context, titleRes: Int?) : DebugPreference(context, titleRes)
