package com.solvilio.dataman.sdk;

final class AbstractSystemConnector$WriterTask implements Runnable {
        private final byte[] data;
        private final int length;
        final AbstractSystemConnector connector;

        AbstractSystemConnector$WriterTask(AbstractSystemConnector connector, byte[] data, int length) {
            this.connector = connector;
            this.data = data;
            this.length = length;
        }

        @Override
        public final void run() {
            // Runs under the lock, so a write never overlaps read delivery or a disconnect. It is
            // skipped once the session is closing, and errors go to the handler rather than to the
            // executor.
            synchronized (connector.lockObject) {
                if (!connector.sessionClosing.get()) {
                    try {
                        connector.writeBytes(data, 0, length);
                    } catch (Exception e) {
                        connector.sendMessageToHandler(SystemConnectorMessageType.WRITE_ERROR, e);
                    }
                }
            }
        }
    }
