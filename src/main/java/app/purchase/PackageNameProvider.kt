package app.purchase

import android.content.Context
import app.clicks.DeviceStore
import app.settings.ProLauncher
import it.ettoregallina.raspcontroller.huawei.R

class PackageNameProvider(context: Context) : ProLauncher(context) {

    val packageName: String
        get() = if ("huawei" == "huawei") {
            context.getString(R.string.pkg_rk_h)
        } else {
            context.getString(R.string.pkg_rk)
        }

    override fun getPackageNames() = arrayOf(
        context.getString(R.string.pkg_rk),
        context.getString(R.string.pkg_rk_h)
    )

    fun launchPackage() {
        DeviceStore(context).launch(packageName)
    }
}
