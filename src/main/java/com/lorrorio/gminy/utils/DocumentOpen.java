package com.lorrorio.gminy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lorrorio.gminy.R;

/**
 * Opens a document in another app. The type is a file extension ("pdf") or a MIME type; when its
 * MIME type is unknown, the URL alone is viewed.
 */
public class DocumentOpen {

    public static void open(Context context, String type, String url) {
        String mime = null;
        if (type != null) {
            mime = type.contains("/") ? type
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mime != null) {
            intent.setDataAndType(Uri.parse(url), mime);
        } else {
            intent.setData(Uri.parse(url));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_handle_intent, Toast.LENGTH_LONG).show();
        }
    }
}
