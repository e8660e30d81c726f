// Stand-in for the update plugin's install notifier: gets the downloaded package to install.
package org.lzh.framework.updatepluginlib.base;

import android.content.Context;

import org.lzh.framework.updatepluginlib.model.Update;

import java.io.File;

public abstract class InstallNotifier {
    public abstract void install(Context context, Update update, File file);
}
