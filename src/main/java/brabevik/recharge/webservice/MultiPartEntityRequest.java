/*
 * Builds a multipart/form-data body in memory for Volley. getBodyContentType announces the
 * boundary. getBody writes each text field as a part, then copies each file into its own part,
 * then writes the closing line. Both methods use the one boundary fixed at construction, and reply
 * handling is inherited from VolleyJsonRequest.
 */
package brabevik.recharge.webservice;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data POST: the text fields of the map, then the files, each under its part name
 * (one name for all files, or one name per file by position). The reply is delivered like
 * VolleyJsonRequest's.
 */
public class MultiPartEntityRequest extends VolleyJsonRequest {
    private final String boundary = "----RechargeBoundary" + System.currentTimeMillis();
    /**
     * Index-aligned with files: file i is sent under filePartNames.get(i), so there must be at
     * least as many names as files.
     */
    private final List<String> filePartNames;
    private final List<File> files;
    private final Map<String, String> params;

    public MultiPartEntityRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                                  List<String> filePartNames, List<File> files, Map<String, String> params) {
        super(Request.Method.POST, url, errorListener, listener);
        this.filePartNames = filePartNames;
        // A null file list becomes empty so the file loop in getBody runs zero times; null params
        // is checked in getBody instead.
        this.files = files == null ? Collections.<File>emptyList() : files;
        this.params = params;
    }

    public MultiPartEntityRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                                  String filePartName, List<File> files, Map<String, String> params) {
        // nCopies repeats the one name once per file, so three files under "doc" give
        // ["doc","doc","doc"]; null files give an empty list.
        this(url, errorListener, listener,
                Collections.nCopies(files == null ? 0 : files.size(), filePartName), files, params);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // Each field part is the delimiter line, a Content-Disposition header, a blank
                    // line, then the value and CRLF; keys and values are inserted as they are.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                            + field.getValue() + "\r\n");
                }
            }
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + filePartNames.get(i)
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                // Each file is read in 8 KB chunks into the body, so the whole file sits in memory
                // along with the rest of the request.
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                // This CRLF ends the file part; the next delimiter or the closing line follows it.
                write(out, "\r\n");
            }
            // The closing delimiter is the boundary plus two trailing dashes, written even when
            // there are no fields or files.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // Headers and text are encoded as UTF-8, so non-ASCII values and file names go out as
        // multi-byte sequences.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
