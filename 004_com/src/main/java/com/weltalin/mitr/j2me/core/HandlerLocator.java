/*
 * Creates screen objects by name from a bundled mapping resource. createMobilet reads
 * /MobiletMapping.txt into one buffer and scans it line by line for a key equal to appName. It
 * instantiates the mapped class by reflection and hands it the page name and this manager's
 * context. Debugger records bracket the lookup. The result is null when the resource is missing,
 * no key matches, or any step throws.
 */
package com.weltalin.mitr.j2me.core;

import java.io.InputStream;

import com.weltalin.mitr.j2me.engine.AppScreen;

public final class HandlerLocator extends MobiletManager {

    public HandlerLocator(MidletController controller) {
        super(controller);
    }


    protected final AppScreen createMobilet(String appName, String groupName) {
        context.debugger.recordObject((Object) null, appName, 15, 1, 0);
        InputStream mapStream = getClass().getResourceAsStream("/MobiletMapping.txt");
        AppScreen result = null;
        if (mapStream != null) {
            try {
                int remaining = mapStream.available();
                byte[] buffer = new byte[remaining];
                mapStream.read(buffer);
                int i = 0;
                int end = 0;
                // Each line has the form name=class
                while (end < buffer.length) {
                    i = 0;
                    int start = end;
                    int j = end;
                    while (j < buffer.length) {
                        i++;
                        if (buffer[j] == '\n') {
                            end = j + 1;
                            break;
                        }
                        j++;
                    }
                    // i counts bytes up to and including the newline, so the line keeps its
                    // trailing newline, which trim() strips. For a last line without a newline,
                    // end is moved to buffer.length so the outer loop stops.
                    String line = new String(buffer, start, i);
                    if (end < j)
                        end = j;
                    // A line with no '=' makes indexOf return -1, substring throws, and the catch
                    // ends the whole scan with a null result.
                    String key = line.substring(0, line.indexOf("=")).trim();
                    String mobiletClass = line.substring(line.indexOf("=") + 1,
                            line.length()).trim();
                    if (key.equals(appName)) {
                        // The mapped class must have a public no-argument constructor and be a
                        // AppScreen, or the cast or newInstance throws and null is returned.
                        AppScreen worker = (AppScreen) Class.forName(mobiletClass)
                                .newInstance();
                        // The new screen gets the requested name and shares this manager's
                        // context.
                        worker.pageName = appName;
                        worker.context = this.context;
                        result = worker;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        context.debugger.recordObject((Object) null, appName, 15, 2, 0);
        return result;
    }
}
