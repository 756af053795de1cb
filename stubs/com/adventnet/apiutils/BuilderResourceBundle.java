// Stand-in for the API utilities' resource bundle: the texts of a bundle, a missing key giving itself.
package com.adventnet.apiutils;

import java.util.Properties;

public class BuilderResourceBundle {

    private Properties texts;

    public BuilderResourceBundle(Properties texts) {
        this.texts = texts;
    }

    public String getString(String key) {
        return texts.getProperty(key, key);
    }
}
