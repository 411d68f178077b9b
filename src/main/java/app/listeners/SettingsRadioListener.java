package app.listeners;

import android.widget.RadioGroup;

import online.dalvalor.atelier.Settings;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final Settings settings;

    public SettingsRadioListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // indexOfChild counts from 0 and gives -1 for a view not in the group. infoType is
        // 1-based, so the first button stores 1 and a missing view stores 0.
        int index = settings.infoTypeGroup.indexOfChild(settings.findViewById(checkedId));
        settings.modified = true;
        settings.infoType = index + 1;
    }
}
