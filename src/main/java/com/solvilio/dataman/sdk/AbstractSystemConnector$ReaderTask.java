package com.solvilio.dataman.sdk;

import java.util.Arrays;

final class AbstractSystemConnector$ReaderTask implements Runnable {

        final AbstractSystemConnector connector;
        private volatile boolean running;

        AbstractSystemConnector$ReaderTask(AbstractSystemConnector connector) {
            this.connector = connector;
            running = false;
        }

		@Override 
        public final void run() {
            // Set here rather than in the constructor, so isRunning reports false until the thread
            // has started.
            running = true;
            connector.log("ReaderThread.run", "Starting main loop...");

            final int BUFFER_LENGTH = 16384;
            byte[] buffer = new byte[BUFFER_LENGTH];
            int read;

            while (running && !Thread.interrupted()) {
                // Blocks without limit, so forceStop takes effect only after the current read
                // returns.
                read = connector.read(buffer, 0, BUFFER_LENGTH, 0);

                if (read == -1) {
                    connector.log("ReaderThread.run", "Stream closed");
                    running = false;
                    // End of stream closes the whole connector, not just this loop.
                    connector.close();
                    break;
                } else if (read == 0) {
                    connector.log("ReaderThread.run", "0 bytes read");
                } else {
                    synchronized (connector.lockObject) {
                        if (!connector.sessionClosing.get()) {
                            // Copied because the buffer is reused by the next read; nothing is
                            // delivered once the session is closing.
                            byte[] readBytes = Arrays.copyOf(buffer, read);
                            connector.sendMessageToHandler(SystemConnectorMessageType.READ, readBytes);
                        } else {
                            //forcing the reader thread to stop
                            running = false;
                        }
                    }
                }
            }
        }

        final void forceStop() {
            running = false;
        }

        public final boolean isRunning() {
            return running;
        }
    }
