/*
 * Serves a PNG icon from the icon directory, choosing the file from the request path and streaming
 * it back in chunks. The path tail is joined to the directory and checked with isInsideDir before
 * the file is opened. A path outside the directory, a missing file or an I/O failure all end in
 * errorResponse.
 */
package com.braderio.t9ikandian.tv.component.service.route;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;
import com.braderio.t9ikandian.tv.common.IconPathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IconHandler extends RouteHandler{

    public IconHandler(Context context, NanoHTTPD.IHTTPSession session) {
        super(context, session);
    }

    @Override
    public Response buildResponse() {
        try {
            String iconDir = IconPathUtils.getIconDir(context);
            // Drops the first five characters of the URI, so "/icon/abc" becomes "/abc" and the
            // file is iconDir + "/abc.png".
            File iconFile = new File(iconDir + session.getUri().substring(5) + ".png");
            if (!isInsideDir(new File(iconDir), iconFile)) {
                return errorResponse();
            }
            return imageResponse(new FileInputStream(iconFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorResponse();
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
     * The added trailing separator stops a sibling such as /data/icons2/x from matching
     * /data/icons.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
