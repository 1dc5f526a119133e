/*
 * Applies the contents of two settings dialogs when confirmed, with the mode chosen by the
 * constructor. Type 0 reads five camera sliders and writes signed values into the activity's
 * CameraSettings. Type 1 reads the radio buttons of a file-sort dialog, writes the sort field and
 * order into the FileListManager held by a DialogFactory, and then passes the same click on to
 * that factory's own listener. The five Object slots are shared between the modes, so their
 * classes depend on type.
 */
package app.listeners;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.SeekBar;

import app.ads2.DialogFactory;
import filemanager.FileListManager;
import it.Bratatix.raspcontroller.activity.ActivityCameraPiModule;
import app.camera.CameraSettings;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class SettingsApplyListener implements DialogInterface.OnClickListener {
    public final int type;

    /**
     * Type 0: the camera activity; type 1: the name radio button.
     */
    public final Object owner;

    /**
     * Type 0: the sharpness slider; type 1: the DialogFactory that holds the file list and the
     * follow-up listener.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public final Object fifth;

    /**
     * Sets type 0; the five sliders are kept in the generic slots in the order sharpness,
     * contrast, brightness, saturation, compensation.
     */
    public SettingsApplyListener(ActivityCameraPiModule activityCameraPiModule, SeekBar sharpnessBar, SeekBar contrastBar, SeekBar brightnessBar, SeekBar saturationBar, SeekBar compensationBar) {
        this.type = 0;
        this.owner = activityCameraPiModule;
        this.first = sharpnessBar;
        this.second = contrastBar;
        this.third = brightnessBar;
        this.fourth = saturationBar;
        this.fifth = compensationBar;
    }

    /**
     * Sets type 1; note that the name radio goes into owner and the factory into first.
     */
    public SettingsApplyListener(RadioButton nameRadio, DialogFactory dialogFactory, RadioButton sizeRadio, RadioButton dateRadio, RadioButton typeRadio, RadioButton ascendingRadio) {
        this.type = 1;
        this.owner = nameRadio;
        this.first = dialogFactory;
        this.second = sizeRadio;
        this.third = dateRadio;
        this.fourth = typeRadio;
        this.fifth = ascendingRadio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                ActivityCameraPiModule activityCameraPiModule = (ActivityCameraPiModule) this.owner;
                SeekBar sharpnessBar = (SeekBar) this.first;
                SeekBar contrastBar = (SeekBar) this.second;
                SeekBar brightnessBar = (SeekBar) this.third;
                SeekBar saturationBar = (SeekBar) this.fourth;
                SeekBar compensationBar = (SeekBar) this.fifth;
                // Each setting below re-reads the lateinit cameraSettings, so an unset property
                // throws on the first access and nothing is applied.
                Intrinsics.checkNotNullParameter(activityCameraPiModule, "this$0");
                CameraSettings cameraSettings = activityCameraPiModule.cameraSettings;
                if (cameraSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                // Sliders are zero-based, so 100 is subtracted to centre the value: progress 0
                // gives -100, progress 100 gives 0, progress 150 gives 50.
                cameraSettings.setSharpness(sharpnessBar.getProgress() - 100);
                CameraSettings cameraSettings2 = activityCameraPiModule.cameraSettings;
                if (cameraSettings2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                cameraSettings2.setContrast(contrastBar.getProgress() - 100);
                CameraSettings cameraSettings3 = activityCameraPiModule.cameraSettings;
                if (cameraSettings3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                // Brightness is stored as the raw progress with no offset, unlike the other
                // sliders.
                cameraSettings3.setBrightness(brightnessBar.getProgress());
                CameraSettings cameraSettings4 = activityCameraPiModule.cameraSettings;
                if (cameraSettings4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                cameraSettings4.setSaturation(saturationBar.getProgress() - 100);
                CameraSettings cameraSettings5 = activityCameraPiModule.cameraSettings;
                if (cameraSettings5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                // Compensation uses an offset of 10: progress 10 gives 0, progress 0 gives -10,
                // progress 20 gives 10.
                cameraSettings5.setCompensation(compensationBar.getProgress() - 10);
                return;
            default:
                RadioButton nameRadio = (RadioButton) this.owner;
                DialogFactory dialogFactory = (DialogFactory) this.first;
                RadioButton sizeRadio = (RadioButton) this.second;
                RadioButton dateRadio = (RadioButton) this.third;
                RadioButton typeRadio = (RadioButton) this.fourth;
                RadioButton ascendingRadio = (RadioButton) this.fifth;
                // Only the factory is null-checked; the radio buttons are used as passed.
                Intrinsics.checkNotNullParameter(dialogFactory, "this$0");
                // The first checked radio wins in the order name, size, date, type; if none is
                // checked the sort field keeps its old value.
                if (nameRadio.isChecked()) {
                    FileListManager fileListManager = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField = FileListManager.SortField.NOME;
                    // getData must return a FileListManager; a null result throws
                    // NullPointerException here, before the sort mode changes.
                    Objects.requireNonNull(fileListManager);
                    fileListManager.setSortMode(sortField);
                } else if (sizeRadio.isChecked()) {
                    FileListManager fileListManager2 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField2 = FileListManager.SortField.DIMENSIONE;
                    Objects.requireNonNull(fileListManager2);
                    fileListManager2.setSortMode(sortField2);
                } else if (dateRadio.isChecked()) {
                    FileListManager fileListManager3 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField3 = FileListManager.SortField.DATA;
                    Objects.requireNonNull(fileListManager3);
                    fileListManager3.setSortMode(sortField3);
                } else if (typeRadio.isChecked()) {
                    FileListManager fileListManager4 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField4 = FileListManager.SortField.TIPO;
                    Objects.requireNonNull(fileListManager4);
                    fileListManager4.setSortMode(sortField4);
                }
                // Order has two states: a checked ascendingRadio means ascending, and anything else
                // means descending.
                if (ascendingRadio.isChecked()) {
                    FileListManager fileListManager5 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortOrder2 sortOrder = FileListManager.SortOrder2.CRESCENTE;
                    Objects.requireNonNull(fileListManager5);
                    fileListManager5.setSortOrder(sortOrder);
                } else {
                    FileListManager fileListManager6 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortOrder2 sortOrder2 = FileListManager.SortOrder2.DESCRESCENTE;
                    Objects.requireNonNull(fileListManager6);
                    fileListManager6.setSortOrder(sortOrder2);
                }
                // The factory's listener is called after the sort settings are written, so it sees
                // the new field and order; it is optional and skipped when null.
                DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) dialogFactory.getListener();
                if (onClickListener != null) {
                    onClickListener.onClick(dialogInterface, which);
                    return;
                }
                return;
        }
    }
}
