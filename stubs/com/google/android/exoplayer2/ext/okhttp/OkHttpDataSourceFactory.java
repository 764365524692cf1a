/*
 * Stand-in for ExoPlayer's OkHttp extension (extension-okhttp), which no registry here serves:
 * a small HTTP data source over OkHttp, written for this app's player.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes HTTP data sources that load through the given OkHttp client, send the given user agent and
 * report their transfers to the given listener.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory callFactory;
    @Nullable private final String userAgent;
    @Nullable private final TransferListener listener;

    public OkHttpDataSourceFactory(Call.Factory callFactory, @Nullable String userAgent,
                                   @Nullable TransferListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpDataSource dataSource = new OkHttpDataSource(defaultRequestProperties.getSnapshot());
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }

    private final class OkHttpDataSource extends BaseDataSource implements HttpDataSource {
        private final Map<String, String> requestProperties;
        @Nullable private DataSpec dataSpec;
        @Nullable private Response response;
        @Nullable private InputStream body;
        private long bytesRemaining;

        OkHttpDataSource(Map<String, String> defaultRequestProperties) {
            super(true);
            requestProperties = new HashMap<>(defaultRequestProperties);
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            // Every request is a GET, and the DataSpec's method and body are not sent, unlike
            // ExoPlayer's OkHttpDataSource. It also never adds "Accept-Encoding: identity" when
            // gzip is not allowed, as the library does, so OkHttp may request gzip and decompress.
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                request.header(property.getKey(), property.getValue());
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            try {
                response = callFactory.newCall(request.build()).execute();
                if (!response.isSuccessful()) {
                    InvalidResponseCodeException error = new InvalidResponseCodeException(response.code(),
                            response.message(), response.headers().toMultimap(), dataSpec, response.body().bytes());
                    closeResponse();
                    throw error;
                }
                body = response.body().byteStream();
                // A server that ignored the range sends the whole resource: skip to the position.
                long skip = response.code() == 200 ? dataSpec.position : 0;
                if (skip > 0 && body.skip(skip) != skip) {
                    throw new HttpDataSourceException("Cannot skip to " + skip, dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
                long contentLength = response.body().contentLength();
                bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                        : contentLength == -1 ? C.LENGTH_UNSET : contentLength - skip;
            } catch (IOException e) {
                closeResponse();
                throw e instanceof HttpDataSourceException ? (HttpDataSourceException) e
                        : new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
            try {
                int read = body.read(buffer, offset, toRead);
                // A body that ends before the expected length simply reports end of input here.
                // ExoPlayer's OkHttpDataSource throws an EOFException in that case.
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                if (bytesRemaining != C.LENGTH_UNSET) {
                    bytesRemaining -= read;
                }
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Nullable
        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public void close() {
            if (response != null) {
                closeResponse();
                transferEnded();
            }
        }

        private void closeResponse() {
            if (response != null) {
                response.close();
                response = null;
                body = null;
            }
        }

        @Override
        public void setRequestProperty(String name, String value) {
            requestProperties.put(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            requestProperties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            requestProperties.clear();
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }
    }
}
