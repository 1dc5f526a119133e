/*
 * Serves as one dialog click listener whose behaviour is chosen by an integer kind fixed by the
 * constructor used. onClick switches on that kind and casts target and payload back to the types
 * that constructor accepted. The branches restore a zipped backup, change camera flip or rotation,
 * open GPIO settings, remove or check an app password, and hide menu items. They also run a power
 * command over SSH, launch a package, update Wake on LAN data, pick a destination folder, grant an
 * install permission, clear the SFTP clipboard, choose a command, open a web page and name a
 * temperature sensor. Each branch reads or writes state owned by the activity, fragment or helper
 * passed in.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.R;

import app.sftp.AsyncCommandTask;
import app.sftp.InstallPermissionDialog;

import app.commands.Command;
import app.dialog.DialogClickListener;
import app.menu.ItemOrderStore;
import app.menu.MenuAdapter;
import app.menu.MenuItem2;
import app.menu.MenuItemRegistry;
import app.contextmenu.Device;
import app.purchase.PackageNameProvider;
import app.purchase.PasswordManager;
import app.terminal.Ds18b20Widget;
import app.terminal.ToastUtils;
import app.ui.ToastFactory;
import app.camera.CameraSettings;
import app.camera.UsbCameraSettings;
import clicklistener.ClipboardPanel;
import filemanager.FileItem;

import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule;
import it.Bratatix.raspcontroller.activity.ActivityCameraUsb;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioni;
import it.Bratatix.raspcontroller.activity.ActivityImpostazioniGpio;
import it.Bratatix.raspcontroller.activity.ActivityListaFunzioni;
import it.Bratatix.raspcontroller.activity.ActivitySplash;
import it.Bratatix.raspcontroller.activity.ActivityWakeOnLan;
import it.Bratatix.raspcontroller.activity.FragmentFiles;
import it.Bratatix.raspcontroller.ssh.SSHManager;
import it.Bratatix.raspcontroller.ssh.wol.DatiWol;
import it.Bratatix.raspcontroller.ssh.wol.WolRepository;
import it.Bratatix.raspcontroller.views.CommandPicker;
import it.Bratatix.raspcontroller.views.WaitView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Listener condiviso dai dialog: kind sceglie l'azione eseguita al click, target e payload ne sono i dati
 */
public final class ClickAction implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 17 are assigned by the constructors; 17 has no case of its own and is handled by
     * the default branch of onClick.
     */
    public final int kind;
    /**
     * The meaning of target and payload depends on kind, and onClick casts them blindly, so a kind
     * must only be paired with the argument types its constructor takes.
     */
    public final Object target;

    public final Object payload;

    public ClickAction(BackupUtils backupUtils, InputStream inputStream) {
        kind = 0;
        target = backupUtils;
        payload = inputStream;
    }

    public ClickAction(ActivityCameraPiModule activity, boolean[] flip) {
        kind = 1;
        target = activity;
        payload = flip;
    }

    public ClickAction(ActivityCameraPiModule activity, Integer[] values) {
        kind = 2;
        target = activity;
        payload = values;
    }

    public ClickAction(ActivityCameraUsb activity, Integer[] values) {
        kind = 3;
        target = activity;
        payload = values;
    }

    public ClickAction(ActivityCameraUsb activity, boolean[] flip) {
        kind = 4;
        target = activity;
        payload = flip;
    }

    /**
     * Here the data array is the target and the activity is the payload, the reverse of most
     * constructors; onClick case 5 casts them in this order.
     */
    public ClickAction(String[] devices, ActivityImpostazioni activity) {
        kind = 5;
        target = devices;
        payload = activity;
    }

    public ClickAction(ActivityImpostazioni activity, EditText input) {
        kind = 6;
        target = activity;
        payload = input;
    }

    /**
     * The checked-state array goes in target and the activity in payload; case 7 relies on this
     * order.
     */
    public ClickAction(boolean[] selection, ActivityListaFunzioni activity) {
        kind = 7;
        target = selection;
        payload = activity;
    }

    public ClickAction(ActivityListaFunzioni activity, AsyncCommandTask.PowerAction command) {
        kind = 8;
        target = activity;
        payload = command;
    }

    /**
     * The provider is the target and the splash activity the payload, matching the casts in case
     * 9.
     */
    public ClickAction(PackageNameProvider provider, ActivitySplash activity) {
        kind = 9;
        target = provider;
        payload = activity;
    }

    public ClickAction(ActivityWakeOnLan activity, DatiWol device) {
        kind = 10;
        target = activity;
        payload = device;
    }

    public ClickAction(FragmentFiles fragment, FileItem file) {
        kind = 11;
        target = fragment;
        payload = file;
    }

    public ClickAction(InstallPermissionDialog dialog, Function1 continuation) {
        kind = 12;
        target = dialog;
        payload = continuation;
    }

    public ClickAction(AlertDialog.Builder builder, ClipboardPanel panel) {
        kind = 13;
        target = builder;
        payload = panel;
    }

    public ClickAction(PasswordManager passwordManager, EditText input) {
        kind = 14;
        target = passwordManager;
        payload = input;
    }

    public ClickAction(CommandPicker picker, List commands) {
        kind = 15;
        target = picker;
        payload = commands;
    }

    public ClickAction(Activity activity, String url) {
        kind = 16;
        target = activity;
        payload = url;
    }

    /**
     * The text field is the target and the widget the payload, which the default branch of onClick
     * expects.
     */
    public ClickAction(EditText input, Ds18b20Widget widget) {
        kind = 17;
        target = input;
        payload = widget;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Each case returns on its own, so no branch falls through into the next.
        switch (kind) {
            case 0: {
                BackupUtils backupUtils = (BackupUtils) target;
                InputStream backupFile = (InputStream) payload;
                // checkNotNullParameter throws a NullPointerException naming the argument if it is
                // null, so a missing backup stream fails here before any extraction starts.
                Intrinsics.checkNotNullParameter(backupUtils, "this$0");
                Intrinsics.checkNotNullParameter(backupFile, "$inputStreamBackupFile");
                BufferedOutputStream bufferedOutputStream = null;
                OutputStream fileStream = null;
                ZipInputStream zipInputStream = null;
                boolean success = false;
                try {
                    zipInputStream = new ZipInputStream(backupFile);
                    while (true) {
                        // getNextEntry returns null only after the last entry, and only that path
                        // sets success to true; any exception earlier leaves it false.
                        ZipEntry zipEntry = zipInputStream.getNextEntry();
                        if (zipEntry != null) {
                            String entryName = zipEntry.getName();
                            Intrinsics.checkNotNullExpressionValue(entryName, "entry.name");
                            // Manifest entries and directory entries are skipped, because folders
                            // are created from the paths of the files that need them.
                            if (kotlin.text.StringsKt.endsWith(entryName, "manifest.json", false) || zipEntry.isDirectory()) {
                                continue;
                            }
                            String subDir = null;
                            String entryName2 = zipEntry.getName();
                            Intrinsics.checkNotNullExpressionValue(entryName2, "entry.name");
                            String filename;
                            // separa la sottocartella (fino all'ultimo "/") dal nome del file
                            if (kotlin.text.StringsKt.contains(entryName2, "/", false)) {
                                String entryName3 = zipEntry.getName();
                                Intrinsics.checkNotNullExpressionValue(entryName3, "entry.name");
                                int slashIndex = entryName3.lastIndexOf("/");
                                String entryName4 = zipEntry.getName();
                                Intrinsics.checkNotNullExpressionValue(entryName4, "entry.name");
                                subDir = entryName4.substring(0, slashIndex + 1);
                                Intrinsics.checkNotNullExpressionValue(subDir, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
                                String entryName5 = zipEntry.getName();
                                Intrinsics.checkNotNullExpressionValue(entryName5, "entry.name");
                                filename = entryName5.substring(slashIndex + 1);
                                Intrinsics.checkNotNullExpressionValue(filename, "(this as java.lang.String).substring(startIndex)");
                            } else {
                                filename = zipEntry.getName();
                                Intrinsics.checkNotNullExpressionValue(filename, "entry.name");
                            }

                            File targetDir = backupUtils.dir;
                            if (subDir != null) {
                                targetDir = new File(backupUtils.dir, subDir);
                            }
                            File outputFile = new File(targetDir, filename);
                            // The canonical path of every output file must begin with the backup
                            // folder's canonical path plus a separator. An entry such as "../x"
                            // resolves outside it and throws. The added separator stops a sibling
                            // folder like "dir2" from matching "dir".
                            String basePath = backupUtils.dir.getCanonicalPath();
                            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                            if (!outputFile.getCanonicalPath().startsWith(basePrefix)) {
                                throw new java.io.IOException("Entry outside backup folder: " + entryName);
                            }
                            // Only subfolders are created here; the backup folder itself is not
                            // created by this code.
                            if (subDir != null) {
                                if (!targetDir.exists()) {
                                    targetDir.mkdirs();
                                }
                            }

                            // A new output stream is opened per entry; the local variables keep
                            // just the latest so the finally block can close it if copying fails
                            // midway.
                            fileStream = new FileOutputStream(outputFile);
                            bufferedOutputStream = new BufferedOutputStream(fileStream, 1024);
                            byte[] buffer = new byte[1024];
                            while (true) {
                                // Data is copied in 1024-byte chunks until read returns -1. The
                                // entry's file is then flushed and closed, and the entry is closed
                                // before moving to the next.
                                int bytesRead = zipInputStream.read(buffer, 0, 1024);
                                if (bytesRead == -1) {
                                    bufferedOutputStream.flush();
                                    bufferedOutputStream.close();
                                    zipInputStream.closeEntry();
                                    break;
                                } else {
                                    bufferedOutputStream.write(buffer, 0, bytesRead);
                                }
                            }
                        } else {
                            success = true;
                            break;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    // Closing here covers the streams left open by an exception; closing the zip
                    // stream also closes the wrapped backup input stream.
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.close();
                        } catch (Exception ex2) {
                            // ignore
                        }
                    }
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (Exception ex3) {
                            // ignore
                        }
                    }
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (Exception ex4) {
                            // ignore
                        }
                    }

                }

                // The outcome is reported only after all streams are released: a confirmation
                // dialog on success, a long toast otherwise.
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(backupUtils.context);
                    builder.setMessage(R.string.ripristino_effettuato_con_successo);
                    builder.setPositiveButton(android.R.string.ok, new DialogClickListener(backupUtils));
                    builder.create().show();
                } else {
                    Toast toast = Toast.makeText(backupUtils.context, R.string.errore_ripristino_backup, Toast.LENGTH_LONG);
                    toast.show();
                }
                return;
            }
            case 1: {
                ActivityCameraPiModule activity = (ActivityCameraPiModule) target;
                boolean[] flip = (boolean[]) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(flip, "$checked");
                // An unset cameraSettings throws UninitializedPropertyAccessException; the
                // following throw null is never reached.
                CameraSettings settings = activity.cameraSettings;
                if (settings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                } else {
                    // Index 0 of the checked array is the horizontal flip and index 1 the vertical
                    // one, so the array needs at least two elements.
                    settings.setFlipHorizontal(flip[0]);
                    settings.setFlipVertical(flip[1]);
                    return;
                }
            }
            case 2: {
                ActivityCameraPiModule activity = (ActivityCameraPiModule) target;
                Integer[] rotations = (Integer[]) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(rotations, "$valori");
                // -1 is DialogInterface.BUTTON_POSITIVE; any other value is the tapped item's
                // index into rotations, e.g. which 2 selects rotations[2].
                if (which != -1) {
                    CameraSettings settings = activity.cameraSettings;
                    if (settings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                        throw null;
                    } else {
                        settings.setRotation(rotations[which]);
                    }
                }
                // The dialog is dismissed whether an item was picked or the positive button was
                // pressed.
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 3: {
                ActivityCameraUsb activity = (ActivityCameraUsb) target;
                Integer[] rotations = (Integer[]) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(rotations, "$valori");
                // Same rule as case 2, applied to the USB camera settings.
                if (which != -1) {
                    UsbCameraSettings settings = activity.cameraSettings;
                    if (settings == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                        throw null;
                    } else {
                        settings.setRotation(rotations[which]);
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 4: {
                ActivityCameraUsb activity = (ActivityCameraUsb) target;
                boolean[] flip = (boolean[]) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(flip, "$checked");
                // Same flip handling as case 1, writing into the USB camera settings.
                UsbCameraSettings settings = activity.cameraSettings;
                if (settings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                } else {
                    settings.setFlipHorizontal(flip[0]);
                    settings.setFlipVertical(flip[1]);
                    return;
                }
            }
            case 5: {
                String[] entries = (String[]) target;
                Activity activity = (ActivityImpostazioni) payload;
                Intrinsics.checkNotNullParameter(entries, "$elencoDispositivi");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // which is the tapped row and must be a valid index into the device names; the
                // chosen name is passed to the GPIO settings screen as the extra
                // "nome_dispositivo".
                String device = entries[which];
                Intent intent = new Intent(activity, ActivityImpostazioniGpio.class);
                intent.putExtra("nome_dispositivo", device);
                activity.startActivity(intent);
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            case 6: {
                ActivityImpostazioni activity = (ActivityImpostazioni) target;
                EditText inputView = (EditText) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                PasswordManager passwordManager = activity.passwordApp;
                if (passwordManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("passwordApp");
                    throw null;
                } else {
                    // The typed text is checked against the stored password before anything is
                    // changed.
                    boolean passwordIsCorrect = passwordManager.checkPassword(inputView.getText().toString());
                    if (passwordIsCorrect) {
                        // The stored "pwd_app" entry is removed only when the password matched; a
                        // wrong password leaves it in place.
                        passwordManager.getPrefs().edit().remove("pwd_app").apply();
                    }

                    if (passwordIsCorrect) {
                        // The activity is recreated so its screen reflects the removed password,
                        // then a styled confirmation toast is shown.
                        activity.recreate();
                        Toast toast = ToastFactory.makeText(activity, activity.getString(it.ettoregallina.raspcontroller.huawei.R.string.password_rimossa_correttamente), Toast.LENGTH_LONG);
                        ToastUtils.getStyledToast(toast);
                        toast.show();
                    } else {
                        // On a wrong password the field is read again and the invalid-password
                        // dialog is shown with false, unlike the true used in case 14.
                        PasswordManager manager = activity.passwordApp;
                        if (manager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("passwordApp");
                            throw null;
                        } else {
                            manager.showInvalidPasswordDialog(false);
                        }
                    }
                }
                return;
            }
            case 7: {
                boolean[] visibilities = (boolean[]) target;
                ActivityListaFunzioni activity = (ActivityListaFunzioni) payload;
                Intrinsics.checkNotNullParameter(visibilities, "$checked");
                Intrinsics.checkNotNullParameter(activity, "this$0");
                java.util.ArrayList hiddenItems = new java.util.ArrayList();
                // count is the last index, so an empty registry gives -1 and skips the loop. The
                // checked array is read by the same index as the registry and must be at least as
                // long.
                int count = MenuItemRegistry.items.size() - 1;
                if (count >= 0) {
                    int nextIndex = 0;
                    int itemIndex;
                    do {
                        itemIndex = nextIndex++;
                        if (!visibilities[itemIndex]) {
                            // Unchecked positions collect their registry items as the hidden set.
                            hiddenItems.add(MenuItemRegistry.items.get(itemIndex));
                        }
                    } while (itemIndex != count);
                }

                ItemOrderStore orderStore = activity.gestoreOrdinamentoElementi;
                if (orderStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gestoreOrdinamentoElementi");
                    throw null;
                } else {
                    // Items are first put in their saved order and then filtered, so visible items
                    // keep that order. With order C, A, B and A hidden, the adapter shows C, B.
                    Iterable sortedItems = orderStore.applySavedOrder(MenuItemRegistry.items);
                    MenuAdapter adapter = activity.adapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    } else {
                        java.util.ArrayList visibleItems = new java.util.ArrayList();
                        for (Object item : sortedItems) {
                            if (!kotlin.collections.CollectionsKt.contains(hiddenItems, (MenuItem2) item)) {
                                visibleItems.add(item);
                            }
                        }

                        // The adapter gets a fresh list copy before notifyDataSetChanged, and the
                        // empty-state views are updated after it.
                        adapter.items = new ArrayList<>(visibleItems);
                        adapter.notifyDataSetChanged();
                        activity.updateEmptyViews();
                        ItemOrderStore store = activity.gestoreOrdinamentoElementi;
                        if (store == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("gestoreOrdinamentoElementi");
                            throw null;
                        } else {
                            // Hidden items are stored as a JSON array of their activity names
                            // under "elementi_nascosti", replacing any earlier value.
                            JSONArray hiddenArray = new JSONArray();

                            for (MenuItem2 item : (ArrayList<MenuItem2>) hiddenItems) {
                                hiddenArray.put(item.getActivityName());
                            }

                            store.preferences.edit().putString("elementi_nascosti", hiddenArray.toString()).apply();
                            return;
                        }
                    }
                }
            }
            case 8: {
                ActivityListaFunzioni activity = (ActivityListaFunzioni) target;
                AsyncCommandTask.PowerAction command = (AsyncCommandTask.PowerAction) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(command, "$command");
                Device device = activity.getDevice();
                // Without a selected device the click does nothing.
                if (device != null) {
                    // The old task's callback is cleared before it is cancelled. This ensures the
                    // activity holds and listens to only the new task.
                    AsyncCommandTask oldTask = activity.getCommandTask();
                    if (oldTask != null) {
                        oldTask.setCallback(null);
                    }

                    if (oldTask != null) {
                        oldTask.cancel(true);
                    }

                    // The new task runs the chosen power command through the SSH manager for this
                    // device, then the wait view is shown with the sending message.
                    AsyncCommandTask newTask = new AsyncCommandTask(activity, SSHManager.Companion.getInstance(device), command, activity);
                    activity.setCommandTask(newTask);
                    newTask.execute(new Void[0]);
                    activity.setWaitVisible(true);
                    ((WaitView) activity.findViewById(it.ettoregallina.raspcontroller.huawei.R.id.wait_view)).setMessage(activity.getString(it.ettoregallina.raspcontroller.huawei.R.string.invio_comando));
                }
                return;
            }
            case 9: {
                PackageNameProvider provider = (PackageNameProvider) target;
                Activity activity = (ActivitySplash) payload;
                Intrinsics.checkNotNullParameter((Object) provider, "$proKeyUtils");
                Intrinsics.checkNotNullParameter((Object) activity, "this$0");
                // The package is launched first, then the splash activity finishes.
                provider.launchPackage();
                activity.finish();
                return;
            }
            case 10: {
                ActivityWakeOnLan activity = (ActivityWakeOnLan) target;
                DatiWol device = (DatiWol) payload;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                WolRepository wolRepository = activity.wolManager;
                if (wolRepository == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gestoreDatiWol");
                    throw null;
                } else {
                    // The record returned by withoutName is saved through the repository, then the
                    // list is refreshed to show the stored data.
                    wolRepository.save(wolRepository.withoutName(device));
                    activity.refreshDeviceList();
                    return;
                }
            }
            case 11: {
                FragmentFiles fragment = (FragmentFiles) target;
                FileItem file = (FileItem) payload;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(file, "$file");
                // The single file is wrapped in a one-element list for the folder picker.
                fragment.startFolderPick(java.util.Collections.singletonList(file));
                return;
            }
            case 12: {
                InstallPermissionDialog dialog2 = (InstallPermissionDialog) target;
                Function1 continuation = (Function1) payload;
                Intrinsics.checkNotNullParameter(dialog2, "this$0");
                Intrinsics.checkNotNullParameter(continuation, "$continuation");
                // The permission flag is written as true under the dialog's own key before the
                // continuation is resumed with TRUE.
                dialog2.getPreferences().edit().putBoolean(dialog2.getPreferenceKey(), true).apply();
                continuation.invoke(Boolean.TRUE);
                return;
            }
            case 13: {
                AlertDialog.Builder builder = (AlertDialog.Builder) target;
                ClipboardPanel panel = (ClipboardPanel) payload;
                Intrinsics.checkNotNullParameter(builder, "$this_apply");
                Intrinsics.checkNotNullParameter(panel, "this$0");
                // The toast is shown, then the clipboard is cleared, then the optional callback is
                // invoked so its owner can react to the empty clipboard.
                Toast toast = ToastFactory.makeText(builder.getContext(), it.ettoregallina.raspcontroller.huawei.R.string.clipboard_vuota, Toast.LENGTH_LONG);
                toast.show();
                panel.getSftpClipboard().clear();
                Function0<Unit> callback = panel.getCallback();
                if (callback != null) {
                    callback.invoke();
                }
                return;
            }
            case 14: {
                PasswordManager passwordManager = (PasswordManager) target;
                EditText inputView = (EditText) payload;
                Intrinsics.checkNotNullParameter(passwordManager, "this$0");
                boolean passwordIsCorrect = passwordManager.checkPassword(inputView.getText().toString());
                // A correct password does nothing here; a wrong one resets "cookie_pwd" to 0 and
                // shows the invalid-password dialog with true.
                if (!passwordIsCorrect) {
                    passwordManager.getPrefs().edit().putLong("cookie_pwd", 0L).apply();
                    passwordManager.showInvalidPasswordDialog(true);
                }
                return;
            }
            case 15: {
                CommandPicker picker = (CommandPicker) target;
                List commands = (List) payload;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                Intrinsics.checkNotNullParameter(commands, "$listaComandi");
                // which is the tapped row and indexes the command list directly.
                Command selectedCommand = (Command) commands.get(which);
                picker.selectCommand(selectedCommand);
                return;
            }
            case 16: {
                Activity activity = (Activity) target;
                String url = (String) payload;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                Intrinsics.checkNotNullParameter(url, "$page");
                // The page is opened with an ACTION_VIEW intent. A missing browser and any other
                // start error each show their own short toast instead of propagating.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastFactory.makeText(activity, "Browser not found", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ToastFactory.makeText(activity, "Browser error", Toast.LENGTH_SHORT).show();
                }
                // The activity finishes whatever the outcome of opening the page.
                activity.finish();
                return;
            }
            // Handles kind 17 and any other unmatched kind value.
            default: {
                EditText input = (EditText) target;
                Ds18b20Widget widget = (Ds18b20Widget) payload;
                Intrinsics.checkNotNullParameter(widget, "this$0");
                String name = input.getText().toString();
                // A non-empty name is stored under the sensor's address; an empty one removes that
                // key.
                if (name.length() > 0) {
                    widget.preferences.edit().putString(widget.getAddress(), name).apply();
                } else {
                    widget.preferences.edit().remove(widget.getAddress()).apply();
                }
                // The view is updated with the typed text even when it was empty.
                widget.updateNameView(name);
                return;
            }
        }
    }
}
