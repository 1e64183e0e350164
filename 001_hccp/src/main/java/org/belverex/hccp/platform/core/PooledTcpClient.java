/*
 * Sends framed byte requests over a pool of blocking TCP sockets to one server address and reads
 * back replies of fixed or length-delimited size. Callers set the address and prefix, then call
 * exchange. It borrows a connection, writes an optional length field, the prefix and the payload,
 * reads the reply and hands the connection back. ConnectionFactory opens sockets to whatever
 * address is current at creation time. Because testOnBorrow is set, validateObject probes each
 * connection before it is lent out. encodeLengthField and decodeLengthField convert between
 * big-endian two- or four-byte fields and ints.
 */
package org.belverex.hccp.platform.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.belverex.hccp.platform.common.PLOG;

final class PooledTcpClient implements Closeable {

    /**
     * volatile so that makeObject sees changes made from another thread. Only sockets created
     * after a change use the new address; connections already in the pool stay attached to the old
     * one.
     */
    private volatile ServiceEndpoint2 serverAddress;

    /**
     * Bytes written before every request and probe. It must be set before exchange or validation;
     * otherwise the write throws and the call fails.
     */
    private byte[] prefix = null;

    /**
     * The reply length when nonzero. The constructor ensures that exactly one of this and
     * receivingLengthFieldLength is positive.
     */
    private int fixedReceivingLength = 0;

    private int requestLengthFieldLength = 0;

    private int receivingLengthFieldLength = 0;

    /**
     * Width of the length field before a validation probe's reply. Zero means the probe reply is
     * read as a fixed 4 bytes.
     */
    private int responseLengthFieldLength = 0;

    /**
     * Rejects negative fixed lengths or widths and requires exactly one of a fixed reply length or
     * a reply length field. For example, (0, 2, 2, 2) passes, while (0, 2, 0, 2) and (8, 2, 2, 2)
     * throw. Widths are checked only when encoding or decoding.
     */
    PooledTcpClient(int fixedReceivingLength, int requestLengthFieldLength, int receivingLengthFieldLength,
                    int responseLengthFieldLength) {

        if (fixedReceivingLength < 0 || requestLengthFieldLength < 0 || receivingLengthFieldLength < 0
                ) {
            throw new IllegalArgumentException("bad argument");
        }

        if (fixedReceivingLength == 0 && receivingLengthFieldLength == 0
                ) {
            throw new IllegalArgumentException("must specify a fixedReceivingLength or receivingLengthFieldLength");
        }

        if (fixedReceivingLength > 0 && receivingLengthFieldLength > 0
                ) {
            throw new IllegalArgumentException(
                    "should specify only ONE of fixedReceivingLength and receivingLengthFieldLength");
        }
        this.fixedReceivingLength = fixedReceivingLength;
        this.requestLengthFieldLength = requestLengthFieldLength;
        this.receivingLengthFieldLength = receivingLengthFieldLength;
        this.responseLengthFieldLength = responseLengthFieldLength;

        // At most 8 connections exist, up to 8 are kept idle, the minimum idle target is 4, and
        // every borrow is checked by a probe.
        final GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        config.setMaxTotal(8);
        config.setMaxIdle(8);
        config.setMinIdle(4);
        config.setTestOnBorrow(true);
        this.connectionPool = new GenericObjectPool<>(new ConnectionFactory(), config);

    }

    void setServerAddress(ServiceEndpoint2 serverAddress) {
        if (serverAddress != null) {
            PLOG.core.debug("set Address {}:{}", serverAddress.getHost(), serverAddress.getPort());
        }
        this.serverAddress = serverAddress;
    }

    void setPrefix(byte[] prefix) {
        this.prefix = prefix;
    }

    boolean isAddressMissing() {
        if (this.serverAddress == null) {
            return true;
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        this.connectionPool.close();
    }

    /**
     * The timeout is the longest wait, in milliseconds, to borrow a connection. Any failure, such
     * as a missing prefix, an early end of stream or a failed borrow, is rethrown as
     * ServiceInvocationException.
     */
    byte[] exchange(final byte[] buffer, final int timeout) throws ServiceInvocationException {

        Connection2 connection = null;
        try {
            connection = this.connectionPool.borrowObject(timeout);
            final OutputStream output = connection.output;
            final InputStream input = connection.input;

            // The request length counts the prefix and the payload but not the field itself. A
            // 16-byte prefix and a 1024-byte payload give 1040, sent as the bytes 0x04 0x10.
            if (requestLengthFieldLength > 0) {
                final byte[] length = encodeLengthField(requestLengthFieldLength,
                        this.prefix.length + buffer.length);
                output.write(length);
            }

            output.write(this.prefix);
            output.write(buffer);
            output.flush();

            int totalSize = 0;
            int len = 0;
            final byte[] responseLength;
            // With a fixed reply length no field is read. Otherwise the loop keeps reading until
            // all field bytes have arrived, because one read may return fewer.
            if (fixedReceivingLength > 0) {
                len = fixedReceivingLength;
            } else {
                responseLength = new byte[receivingLengthFieldLength];
                len = receivingLengthFieldLength;
                while (len > 0) {
                    final int rs = input.read(responseLength, totalSize, responseLength.length - totalSize);
                    if (rs < 0) {
                        throw new IOException("stream ended while reading the response length field");
                    }
                    totalSize += rs;
                    len -= rs;
                }
                // Field bytes 0x00 0x0A mean that a 10-byte body follows.
                len = decodeLengthField(receivingLengthFieldLength, responseLength);
            }

            final byte[] result = new byte[len];
            totalSize = 0;
            // Reads until the body is complete, and an early end of stream raises IOException
            // instead of returning a short array. A zero length returns an empty array.
            while (len > 0) {
                final int rs = input.read(result, totalSize, result.length - totalSize);

                if (rs < 0) {
                    throw new IOException("stream ended before the full response was received");
                }
                totalSize += rs;
                len -= rs;
            }

            return result;
        } catch (Exception e) {
            throw new ServiceInvocationException(e.getMessage(), e);
        } finally {
            // The connection goes back to the pool after a failure too, and the probe on its next
            // borrow decides whether it is reused.
            if (connection != null) {
                this.connectionPool.returnObject(connection);
            }
        }
    }

    /**
     * Encodes the length big-endian in a field of width 2 or 4; width 2 with length 300 gives 0x01
     * 0x2C. Any other width throws, and for width 2 any length above 32766 is rejected.
     */
    static byte[] encodeLengthField(int requestLengthFieldLength, int length) {
        switch (requestLengthFieldLength) {
            case Short.BYTES: {
                if (length > Short.MAX_VALUE - 1) {
                    throw new IllegalArgumentException("length does not fit into a short : " + length);
                }
                final ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
                buffer.putShort((short) length);
                buffer.rewind();
                final byte[] result = new byte[Short.BYTES];
                buffer.get(result);
                return result;
            }
            case Integer.BYTES: {
                if (length > Integer.MAX_VALUE - 1) {
                    throw new IllegalArgumentException("length does not fit into a int : " + length);
                }
                final ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
                buffer.putInt(length);
                buffer.rewind();
                final byte[] result = new byte[Integer.BYTES];
                buffer.get(result);
                return result;
            }
            default:
                throw new IllegalArgumentException(
                        "lengthFieldLength must be either 1, 2, 4: " + requestLengthFieldLength);
        }
    }

    /**
     * Reads the field as a signed big-endian short or int. Any width other than 2 or 4 throws.
     */
    static int decodeLengthField(int requestLengthFieldLength, byte[] length) {
        switch (requestLengthFieldLength) {
            case Short.BYTES: {
                return ByteBuffer.wrap(length).getShort();
            }
            case Integer.BYTES: {
                return ByteBuffer.wrap(length).getInt();
            }
            default:
                throw new IllegalArgumentException(
                        "lengthFieldLength must be either 1, 2, 4: " + requestLengthFieldLength);
        }
    }

    /**
     * Holds one pooled socket with buffered streams. As an inner class, each instance belongs to a
     * PooledTcpClient.
     */
    final class Connection2 {
        private Socket socket;

        private InputStream input;

        private OutputStream output;

        private PooledTcpClient owner;

        private Connection2() {
            // no public access
        }

        /**
         * Closes each stream and then the socket, ignoring exceptions. The streams are closed in
         * separate blocks so that a failure on one still lets the others close.
         */
        private void closeConnection() {
            if (this.input != null) {
                try {
                    this.input.close();
                } catch (Exception ignore) {
                }
            }
            if (this.output != null) {
                try {
                    this.output.close();
                } catch (Exception ignore) {
                }
            }
            if (this.socket != null) {
                try {
                    this.socket.shutdownInput();
                    this.socket.shutdownOutput();
                    this.socket.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Handles the pool lifecycle for Connection2: it opens, probes and closes sockets for the
     * enclosing client.
     */
    final class ConnectionFactory implements PooledObjectFactory<Connection2> {

        private PooledTcpClient owner = PooledTcpClient.this;

        @Override
        public PooledObject<Connection2> makeObject() throws Exception {
            final Connection2 connection = owner.new Connection2();

            // Resolves the address that is set at this moment. With no address set, the lookup
            // throws, so the borrow fails.
            final InetAddress serverIp = InetAddress.getByName(owner.serverAddress.getHost());

            connection.socket = new Socket(serverIp, owner.serverAddress.getPort());
            connection.output = new BufferedOutputStream(connection.socket.getOutputStream());
            // Because output is buffered, nothing leaves the socket until flush, which exchange
            // and validateObject both call after writing.
            connection.input = new BufferedInputStream(new DataInputStream(connection.socket.getInputStream()));

            PLOG.core.debug("connection to core service created");
            return new DefaultPooledObject<>(connection);
        }

        @Override
        public void destroyObject(PooledObject<Connection2> p) throws Exception {
            PLOG.core.debug("connection to core service destroyed");
            (p.getObject()).closeConnection();
        }

        // sends a probe and expects the header bytes back
        @Override
        public boolean validateObject(PooledObject<Connection2> p) {
            // The probe is framed like a request: an optional length field, the prefix, then
            // InfrasConstants.headerBytes. Any exception counts as a failure, so the pool does not
            // lend that connection.
            PLOG.core.debug("connection to core service validating ...");
            try {
                final Connection2 connection = p.getObject();
                if (owner.requestLengthFieldLength > 0) {
                    final byte[] length = encodeLengthField(owner.requestLengthFieldLength,
                            owner.prefix.length + InfrasConstants.headerBytes.length);
                    connection.output.write(length);
                }
                connection.output.write(owner.prefix);
                connection.output.write(InfrasConstants.headerBytes);
                connection.output.flush();

                int expect = 4;
                int totalSize = 0;

                if (owner.responseLengthFieldLength > 0) {
                    final byte[] responseLength = new byte[owner.responseLengthFieldLength];
                    int remain = owner.responseLengthFieldLength;
                    while (remain > 0) {
                        final int n = connection.input
                                .read(responseLength, totalSize, responseLength.length - totalSize);

                        if (n < 0) {
                            break;
                        }
                        totalSize += n;
                        remain -= n;
                    }
                    expect = decodeLengthField(owner.responseLengthFieldLength, responseLength);
                    PLOG.dev.debug(String.format("read 1[%d] expect[%d] bytes[%s]", totalSize, expect, Hex.encodeHexString(responseLength)));
                }

                if (expect > 0) {
                    final byte[] result = new byte[expect];
                    totalSize = 0;
                    int len = expect;
                    while (len > 0) {
                        final int rs = connection.input
                                .read(result, totalSize, result.length - totalSize);

                        if (rs < 0) {
                            break;
                        }
                        totalSize += rs;
                        len -= rs;
                    }

                    PLOG.dev.debug(String.format("read 2[%d] bytes[%s]", totalSize, Hex.encodeHexString(result)));
                    // The probe passes only when at least 4 bytes were expected and the first four
                    // received match the first four header bytes.
                    if (expect >= Integer.BYTES && result[0] == InfrasConstants.headerBytes[0]
                            && result[1] == InfrasConstants.headerBytes[1]
                            && result[2] == InfrasConstants.headerBytes[2]
                            && result[3] == InfrasConstants.headerBytes[3]) {
                        PLOG.core.debug("connection to core service validation success");
                        return true;
                    }
                }
            } catch (Exception ex) {
                PLOG.core.warn("connection validation failed");
                PLOG.core.warn(ex.getMessage(), ex);

            }

            PLOG.core.debug("connection to core service validation failed");
            return false;
        }

        @Override
        public void activateObject(PooledObject<Connection2> p) throws Exception {
            PLOG.core.debug("connection to core service activated {}", p.toString());
        }

        @Override
        public void passivateObject(PooledObject<Connection2> p) throws Exception {
            PLOG.core.debug("connection to core service passivated {}", p.toString());
        }
    }

    /**
     * Created in the constructor. close shuts the pool, which destroys its idle connections.
     */
    private GenericObjectPool<Connection2> connectionPool = null;

}
