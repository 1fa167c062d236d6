/*
 * Wraps each request once per dispatch so that its body can be read more than once. The filter
 * passes a RepeatableRequest down the chain. On the first getInputStream call the wrapper copies
 * the underlying stream into a byte array; every later call gets a fresh in-memory stream that
 * starts at byte zero.
 */
package ink.huaxun.core.filter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.NonNull;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 使请求体可重复读取：ValidatedInterceptor预校验读取一次，@RequestBody绑定再读取一次
 */
@Component
public class RepeatableBodyFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request, @NonNull HttpServletResponse response, @NonNull FilterChain chain)
            throws ServletException, IOException {
        chain.doFilter(new RepeatableRequest(request), response);
    }

    /**
     * 首次读取时缓存请求体，之后每次读取都从头开始
     */
    private static class RepeatableRequest extends HttpServletRequestWrapper {

        /**
         * Null until the first read, so a request whose body is never read is never buffered.
         */
        private byte[] body;

        RepeatableRequest(HttpServletRequest request) {
            super(request);
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            if (body == null) {
                body = StreamUtils.copyToByteArray(super.getInputStream());
            }
            // A new ByteArrayInputStream per call gives each reader its own position over the
            // shared bytes.
            ByteArrayInputStream input = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    // Reports finished as soon as the copy has no bytes left, which is at once for
                    // an empty body.
                    return input.available() == 0;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(ReadListener listener) {
                    // Only blocking reads are supported; isReady can answer true because the data
                    // is already in memory.
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read() {
                    return input.read();
                }
            };
        }
    }
}
