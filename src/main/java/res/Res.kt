package res

import com.brasazo.tasbeehcounter.R

object DrawableRes {
    val count33 = R.drawable.count33
    val count99 = R.drawable.count99
    val volumeUp = R.drawable.volume_up
    val vibrate = R.drawable.vibrate
    val volumeOff = R.drawable.volume_off
}

object IdRes {
    val actionMenu = R.id.actionMenu
    val dialogMessage = R.id.dialogMessage
    val btnDialogConfirm = R.id.btnDialogConfirm
    val btnDialogCancel = R.id.btnDialogCancel
}

object LayoutRes {
    val dialogConfirm = R.layout.dialog_confirm
}

object RawRes {
    val clickSound = R.raw.click
}
