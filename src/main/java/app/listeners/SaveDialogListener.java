/*
 * Saves the input of two edit dialogs, picked by which constructor built the listener. Type 0
 * changes the app password: the current password must check and the new one, entered twice, must
 * be accepted, or an invalid-password dialog is shown. Type 1 adds or edits a Wake-on-LAN entry
 * from a name and an address field, refreshes the device list when that works, and shows a toast
 * when building or storing the entry fails.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.purchase.PasswordManager;
import app.terminal.ToastUtils;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan;
import it.Bratatix.raspcontroller.ssh.wol.DatiWol;
import it.Bratatix.raspcontroller.ssh.wol.WolRepository;
import it.ettoregallina.raspcontroller.huawei.R;
import kotlin.jvm.internal.Intrinsics;

public final class SaveDialogListener implements android.content.DialogInterface.OnClickListener {

    public final int type;

    /**
     * In type 0 this holds the current-password field.
     */
    public final EditText nameField;

    /**
     * In type 0 this holds the new-password field.
     */
    public final EditText addressField;

    /**
     * Type 0: the settings activity; type 1: the entry being edited, or null for a new one.
     */
    public final Object target;

    /**
     * Type 0: the repeated-password field; type 1: the Wake-on-LAN activity.
     */
    public final Object extra;

    public SaveDialogListener(ActivityImpostazioni activityImpostazioni, EditText currentPasswordField, EditText newPasswordField, EditText repeatPasswordField) {
        this.type = 0;
        this.target = activityImpostazioni;
        this.nameField = currentPasswordField;
        this.addressField = newPasswordField;
        this.extra = repeatPasswordField;
    }

    public SaveDialogListener(EditText nameField, EditText addressField, DatiWol datiWol, ActivityWakeOnLan activityWakeOnLan) {
        this.type = 1;
        this.nameField = nameField;
        this.addressField = addressField;
        this.target = datiWol;
        this.extra = activityWakeOnLan;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                // The casts hold only because type was set by the matching constructor; the
                // generic fields carry different classes in each mode.
                ActivityImpostazioni activityImpostazioni = (ActivityImpostazioni) this.target;
                EditText currentPasswordField = this.nameField;
                EditText newPasswordField = this.addressField;
                EditText repeatPasswordField = (EditText) this.extra;
                Intrinsics.checkNotNullParameter(activityImpostazioni, "this$0");
                PasswordManager passwordManager = activityImpostazioni.passwordApp;
                if (passwordManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("passwordApp");
                    throw null;
                }
                String currentPassword = currentPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String repeatedPassword = repeatPasswordField.getText().toString();
                // savePassword runs only when the current password checks, and receives both new
                // entries so it can compare them; a false from either step falls through to the
                // invalid-password dialog.
                if (passwordManager.checkPassword(currentPassword) ? passwordManager.savePassword(newPassword, repeatedPassword) : false) {
                    // A length argument of 1 matches Toast.LENGTH_LONG.
                    ToastUtils.makeTextToast(activityImpostazioni, activityImpostazioni.getString(R.string.password_modificata_correttamente), 1).show();
                    return;
                }
                // The property is read again here; if it was null the first read would already
                // have thrown.
                PasswordManager passwordManager2 = activityImpostazioni.passwordApp;
                if (passwordManager2 != null) {
                    passwordManager2.showInvalidPasswordDialog(false);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("passwordApp");
                    throw null;
                }
            default:
                EditText nameField = this.nameField;
                EditText addressField = this.addressField;
                DatiWol datiWol = (DatiWol) this.target;
                ActivityWakeOnLan activityWakeOnLan = (ActivityWakeOnLan) this.extra;
                Intrinsics.checkNotNullParameter(activityWakeOnLan, "this$0");
                try {
                    // Building the entry from the raw text can throw DatiWolException, caught
                    // below before anything is stored.
                    DatiWol newDatiWol = new DatiWol(nameField.getText().toString(), addressField.getText().toString());
                    // A null target means the dialog was opened to add a device; otherwise the old
                    // entry is replaced by the new one.
                    if (datiWol == null) {
                        WolRepository wolRepository = activityWakeOnLan.wolManager;
                        if (wolRepository != null) {
                            wolRepository.add(newDatiWol);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("gestoreDatiWol");
                            throw null;
                        }
                    } else {
                        WolRepository wolRepository2 = activityWakeOnLan.wolManager;
                        if (wolRepository2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("gestoreDatiWol");
                            throw null;
                        }
                        wolRepository2.replace(datiWol, newDatiWol);
                    }
                    // The list is refreshed only after a successful add or replace; both catch
                    // blocks return without it.
                    activityWakeOnLan.refreshDeviceList();
                    return;
                } catch (DatiWol.DatiWolException exception) {
                    ToastUtils.makeTextToast(activityWakeOnLan, activityWakeOnLan.getString(R.string.errore), 1).show();
                    return;
                } catch (DatiWol.NomePresenteException exception) {
                    // The exception carries the clashing name, shown in quotes inside the
                    // localized message.
                    ToastUtils.makeTextToast(activityWakeOnLan, activityWakeOnLan.getString(R.string.nome_esistente, "\"" + exception.nome + "\""), 1).show();
                    return;
                }
        }
    }
}
