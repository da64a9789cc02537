// Stand-in for com.zhy.http.okhttp.request.CountingRequestBody from the okhttputils wrapper (not
// served by any registry): wraps a RequestBody and reports the bytes written while it is sent.
// MLoggerInterceptor reads the wrapped body by reflection from the field named "delegate".
package com.zhy.http.okhttp.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class CountingRequestBody extends RequestBody {
    protected RequestBody delegate;
    protected Listener listener;

    // listener 可以为 null（表单请求不关心进度）
    public CountingRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                if (listener != null) {
                    listener.onRequestProgress(bytesWritten, contentLength);
                }
            }
        });
        delegate.writeTo(countingSink);
        countingSink.flush();
    }

    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }
}
