package it.Bratatix.androidutilsx.ui

import androidx.fragment.app.Fragment

/** Base of the app's fragments. */
open class MyFragment : Fragment()
