/*
 * Collects form params and file parts, then build() posts them through the shared URL and header
 * builder. It uses a url-encoded form when there are no files and multipart/form-data otherwise.
 * Params keep their insertion order, and a repeated key replaces the earlier value. Every addFile
 * call becomes its own part, duplicates included.
 */
package com.dalviria.easyandroid.http.builder;

import com.dalviria.easyandroid.http.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * POST of form fields, or multipart form data when files are added.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        // A single added file switches the whole body, params included, to multipart.
        if (files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as "null", the text the request sign was computed with.
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
            body = builder.build();
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Same "null" text as the url-encoded branch, so both bodies carry identical
                // values.
                builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (FileInput input : files) {
                // The type is guessed from the filename's extension, not from the file's bytes.
                String mime = URLConnection.guessContentTypeFromName(input.filename);
                // An unknown extension gives null, which falls back to the generic binary type.
                MediaType mediaType = MediaType.parse(mime != null ? mime : "application/octet-stream");
                // The file is read when the body is written, not here.
                builder.addFormDataPart(input.name, input.filename, RequestBody.create(input.file, mediaType));
            }
            body = builder.build();
        }
        return new RequestCall(newRequestBuilder().post(body).build());
    }

    /**
     * Holds the form field name, the filename sent in the part header, and the file on disk.
     */
    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
