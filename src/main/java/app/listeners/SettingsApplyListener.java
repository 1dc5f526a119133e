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

/**
 * Apply handler for two dialogs. Type 0 copies five camera seek bars into the camera settings.
 * Type 1 copies the sort radio buttons into the file list manager. The constructor sets type, so
 * the casts in onClick always match the stored objects.
 */
public final class SettingsApplyListener implements DialogInterface.OnClickListener {
    public final int type;

    public final Object owner;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public final Object fifth;

    public SettingsApplyListener(ActivityCameraPiModule activityCameraPiModule, SeekBar seekBar, SeekBar seekBar2, SeekBar seekBar3, SeekBar seekBar4, SeekBar seekBar5) {
        this.type = 0;
        this.owner = activityCameraPiModule;
        this.first = seekBar;
        this.second = seekBar2;
        this.third = seekBar3;
        this.fourth = seekBar4;
        this.fifth = seekBar5;
    }

    public SettingsApplyListener(RadioButton radioButton, DialogFactory dialogFactory, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5) {
        this.type = 1;
        this.owner = radioButton;
        this.first = dialogFactory;
        this.second = radioButton2;
        this.third = radioButton3;
        this.fourth = radioButton4;
        this.fifth = radioButton5;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                ActivityCameraPiModule activityCameraPiModule = (ActivityCameraPiModule) this.owner;
                SeekBar seekBar = (SeekBar) this.first;
                SeekBar seekBar2 = (SeekBar) this.second;
                SeekBar seekBar3 = (SeekBar) this.third;
                SeekBar seekBar4 = (SeekBar) this.fourth;
                SeekBar seekBar5 = (SeekBar) this.fifth;
                Intrinsics.checkNotNullParameter(activityCameraPiModule, "this$0");
                // cameraSettings is re-read and checked before every setter. If it is
                // uninitialised, the first check throws before any value is written.
                CameraSettings cameraSettings = activityCameraPiModule.cameraSettings;
                if (cameraSettings == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                // Progress starts at 0, so these values are shifted down by 100. Progress 150
                // becomes sharpness 50, and 0 becomes -100. Contrast and saturation use the same
                // offset.
                cameraSettings.setSharpness(seekBar.getProgress() - 100);
                CameraSettings cameraSettings2 = activityCameraPiModule.cameraSettings;
                if (cameraSettings2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                cameraSettings2.setContrast(seekBar2.getProgress() - 100);
                CameraSettings cameraSettings3 = activityCameraPiModule.cameraSettings;
                if (cameraSettings3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                // Brightness takes the progress unshifted, so progress 50 stays 50.
                cameraSettings3.setBrightness(seekBar3.getProgress());
                CameraSettings cameraSettings4 = activityCameraPiModule.cameraSettings;
                if (cameraSettings4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                cameraSettings4.setSaturation(seekBar4.getProgress() - 100);
                CameraSettings cameraSettings5 = activityCameraPiModule.cameraSettings;
                if (cameraSettings5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraSettings");
                    throw null;
                }
                // Compensation uses an offset of 10 instead: progress 25 becomes 15, and 0 becomes
                // -10.
                cameraSettings5.setCompensation(seekBar5.getProgress() - 10);
                return;
            default:
                // In this branch owner holds the first sort-field radio button, and dialogFactory
                // is the object that gets null-checked.
                RadioButton radioButton = (RadioButton) this.owner;
                DialogFactory dialogFactory = (DialogFactory) this.first;
                RadioButton radioButton2 = (RadioButton) this.second;
                RadioButton radioButton3 = (RadioButton) this.third;
                RadioButton radioButton4 = (RadioButton) this.fourth;
                RadioButton radioButton5 = (RadioButton) this.fifth;
                Intrinsics.checkNotNullParameter(dialogFactory, "this$0");
                // The sort-field radios are tested in order and the first checked one wins. If
                // none is checked, the current sortMode is kept.
                if (radioButton.isChecked()) {
                    FileListManager fileListManager = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField = FileListManager.SortField.NOME;
                    Objects.requireNonNull(fileListManager);
                    fileListManager.setSortMode(sortField);
                } else if (radioButton2.isChecked()) {
                    FileListManager fileListManager2 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField2 = FileListManager.SortField.DIMENSIONE;
                    Objects.requireNonNull(fileListManager2);
                    fileListManager2.setSortMode(sortField2);
                } else if (radioButton3.isChecked()) {
                    FileListManager fileListManager3 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField3 = FileListManager.SortField.DATA;
                    Objects.requireNonNull(fileListManager3);
                    fileListManager3.setSortMode(sortField3);
                } else if (radioButton4.isChecked()) {
                    FileListManager fileListManager4 = (FileListManager) dialogFactory.getData();
                    FileListManager.SortField sortField4 = FileListManager.SortField.TIPO;
                    Objects.requireNonNull(fileListManager4);
                    fileListManager4.setSortMode(sortField4);
                }
                // Order has two states: a checked radioButton5 means ascending, and anything else
                // means descending.
                if (radioButton5.isChecked()) {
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
                // The follow-up listener runs after both sort fields are updated, so it sees the
                // new sort. It gets the same dialog and which.
                DialogInterface.OnClickListener onClickListener = (DialogInterface.OnClickListener) dialogFactory.getListener();
                if (onClickListener != null) {
                    onClickListener.onClick(dialogInterface, which);
                    return;
                }
                return;
        }
    }
}
