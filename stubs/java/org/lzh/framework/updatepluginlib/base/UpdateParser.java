// Stand-in for the update plugin's parser: turns the check url's response into an Update.
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {
    Update parse(String httpResponse);
}
