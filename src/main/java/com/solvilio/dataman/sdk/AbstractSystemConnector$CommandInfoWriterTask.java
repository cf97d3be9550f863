package com.solvilio.dataman.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Writes one command line, then any binary payload, on the writer executor. Errors are stored on
 * the command rather than thrown, and the listener is told either way.
 */
final class AbstractSystemConnector$CommandInfoWriterTask implements Runnable {
        final AbstractSystemConnector connector;
        private final CommandInfo commandInfo;
        private final String extraHeaderData;
        private final Charset charset;
        private final boolean writeBinaryDataInChunks;
        /**
         * Held weakly so a queued task does not keep the listener alive; if the listener is
         * collected, no callback happens.
         */
        private final WeakReference listenerReference;

        AbstractSystemConnector$CommandInfoWriterTask(AbstractSystemConnector connector, CommandInfo commandInfo, String extraHeaderData, Charset charset, boolean writeBinaryDataInChunks, AbstractSystemConnector$CommandInfoWriterTaskListener listener) {
            this.connector = connector;
            this.commandInfo = commandInfo;
            this.extraHeaderData = extraHeaderData;
            this.charset = charset;
            this.writeBinaryDataInChunks = writeBinaryDataInChunks;
            this.listenerReference = new WeakReference(listener);
        }

        private void writeCommand() throws IOException {

            //"||" + headerData + ">" + data + CrLf
            final String headerData = "0:" + commandInfo.getId() + ";1" + (this.extraHeaderData != null && !extraHeaderData.isEmpty() ? ";" + this.extraHeaderData : "");
            // With id 7 and extra data "ns", the line is "||0:7;1;ns>CMD\r\n". With null or empty
            // extra data, it is "||0:7;1>CMD\r\n".
            final String commandString = "||" + headerData + ">" + commandInfo.getCommand() + "\r\n";
            connector.log("WriterTask.writeCommand", String.format(Locale.getDefault(), "Sending command [#%d] to wire: ", commandInfo.getId()) + commandString.replace("\r\n", ""));

            final byte[] commandBytes = commandString.getBytes(charset);
            try {
                connector.writeBytes(commandBytes, 0, commandBytes.length);
            } catch (Exception e) {
                throw new IOException("Command write has failed");
            }


            // The payload follows the command line directly, with no separator of its own.
            final byte[] commandBinaryData = commandInfo.getBinaryData();
            if (commandBinaryData != null) {
                if (writeBinaryDataInChunks) {
                    // Chunked mode sends at most 4096 bytes per write, and an empty payload sends
                    // nothing. Otherwise the whole array goes out in one write.
                    final byte[] buffer = new byte[4096];
                    try (final ByteArrayInputStream commandBinaryDataInputStream = new ByteArrayInputStream(commandBinaryData)) {

                        int read;
                        while ((read = commandBinaryDataInputStream.read(buffer)) > 0) {
                            connector.writeBytes(buffer, 0, read);
                        }
                    } catch (Exception e) {
                        throw new IOException("Command binary data write has failed", e);
                    }
                } else {
                    try {
                        connector.writeBytes(commandBinaryData, 0, commandBinaryData.length);
                    } catch (Exception e) {
                        throw new IOException("Command binary data write has failed", e);
                    }
                }
            }
        }

        @Override
        public final void run() {
            try {
                writeCommand();

            } catch (Exception e) {
                connector.log("WriterTask.run", String.format(Locale.getDefault(), "Command \"%s\" [#%d] could not be sent.", commandInfo.getCommand(), commandInfo.getId()));
                commandInfo.setError(e);

            }
            final AbstractSystemConnector$CommandInfoWriterTaskListener listener = (AbstractSystemConnector$CommandInfoWriterTaskListener) this.listenerReference.get();
            if (listener != null) {
                ((DataManSystem) listener).onCommandInfoHandled(commandInfo);
            }
        }
    }
