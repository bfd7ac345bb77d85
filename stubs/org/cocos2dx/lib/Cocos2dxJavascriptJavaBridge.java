// Stand-in for the Cocos2d-x JS engine: keeps each string it is handed, in order, so that a run can
// read what reached the script.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static void evalString(String value) {
        evaluated.add(value);
    }
}
