/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.request.content;

import com.litesuits.http.request.content.multi.StringPart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MultipartBody {
    private final String boundary = "----LiteHttpBoundary" + System.nanoTime();
    private final List<StringPart> parts = new ArrayList<StringPart>();

    public MultipartBody addPart(StringPart part) {
        parts.add(part);
        return this;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (StringPart part : parts) {
            sb.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append("\"\r\n")
                    .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                    .append(part.value).append("\r\n");
        }
        sb.append("--").append(boundary).append("--\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
