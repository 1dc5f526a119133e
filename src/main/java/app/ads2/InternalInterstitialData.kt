package app.ads2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.Serializable

/**
 * Un'app da promuovere nell'interstitial interno.
 */
class InternalInterstitialData(
    val packageName: String,
    @StringRes val title: Int,
    @StringRes val description: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val banner: Int
) : Serializable
