/*
 * Tests how ResultCollector joins a READ_XML result, a read string and images that arrive
 * separately into one ComplexResult, and how it drops parts that stay incomplete past the
 * time-out. setUp builds the collector over an unconnected DataManSystem with a direct executor.
 * The tests call the collector's arrival callbacks themselves and then inspect what the listener
 * put in arrived and dropped.
 */
package com.solvilio.mobile.barcode.sdk.resultcollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvilio.dataman.sdk.DataManSystem;
import com.solvilio.dataman.sdk.ResultType;

import java.net.InetAddress;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCollectorTest {
    private final List<ComplexResult> arrived = new CopyOnWriteArrayList<>();
    private final List<SimpleResult> dropped = new CopyOnWriteArrayList<>();
    private final ResultCollector.ResultCollectorListener listener = new ResultCollector.ResultCollectorListener() {
        @Override
        public void onComplexResultArrived(ComplexResult complexResult) {
            arrived.add(complexResult);
        }

        @Override
        public void onSimpleResultDropped(SimpleResult simpleResult) {
            dropped.add(simpleResult);
        }
    };
    private DataManSystem dms;
    private ResultCollector collector;

    @Before
    public void setUp() {
        // Not connected: the collector only registers as the system's result listener.
        dms = DataManSystem.createDataManSystemOverEthernet(InetAddress.getLoopbackAddress());
        // The executor Runnable::run runs work on the calling thread. The tests check arrived
        // right after each callback, so they rely on this.
        collector = new ResultCollector(dms, EnumSet.of(ResultType.READ_XML, ResultType.XML_CONTENT, ResultType.IMAGE), Runnable::run);
        collector.setResultCollectorListener(listener);
    }

    @After
    public void tearDown() {
        collector.release();
    }

    private static String xml(int id, int imageId, String inner) {
        // Builds a result document with the given id and image_id, any nested results and a GOOD
        // READ status. The image_id attribute decides which image ids the collector waits for.
        return "<?xml version=\"1.0\"?>\r\n<result id=\"" + id + "\" image_id=\"" + imageId + "\" version=\"1\">\r\n" + inner
                + "<general>\r\n<status>GOOD READ</status>\n</general>\n</result>\n";
    }

    @Test
    public void joinsReadStringXmlAndImageOfOneId() {
        collector.onXmlResultArrived(dms, 5, xml(5, 5, ""));
        collector.onReadStringArrived(dms, 5, "ABC");
        // The XML and the read string are both in, but the image for id 5 is still missing, so
        // nothing is delivered yet.
        assertTrue(arrived.isEmpty());

        collector.onImageDataArrived(dms, 5, new byte[] {1, 2, 3});

        assertEquals(1, arrived.size());
        Set<ResultType> types = new HashSet<>();
        for (SimpleResult result : arrived.get(0).getSimpleResults()) {
            assertEquals(5, result.getResultId().getResultId());
            types.add(result.getResultId().getType());
        }
        // The set of part types must be exactly these three, all with id 5.
        assertEquals(EnumSet.of(ResultType.READ_XML, ResultType.READ_STRING, ResultType.IMAGE), types);
        assertTrue(dropped.isEmpty());
    }

    @Test
    public void multiCodeResultWaitsForTheImageOfEveryCode() {
        // The outer result has image_id -1, and its nested results point to images 3 and 4. The
        // ComplexResult is complete only when both images are in.
        collector.onXmlResultArrived(dms, 9, xml(9, -1, "<result id=\"8\" image_id=\"3\"></result>\r\n<result id=\"7\" image_id=\"4\"></result>\r\n"));
        collector.onReadStringArrived(dms, 9, "A\r\nB");
        collector.onImageDataArrived(dms, 3, new byte[] {1});
        assertTrue(arrived.isEmpty());

        collector.onImageDataArrived(dms, 4, new byte[] {2});

        assertEquals(1, arrived.size());
        // Four parts: the XML, the read string and the two images.
        assertEquals(4, arrived.get(0).getSimpleResults().size());
    }

    @Test
    public void dropsAnIncompleteResultAfterItsTimeOut() throws InterruptedException {
        collector.onXmlResultArrived(dms, 6, xml(6, 6, ""));
        collector.onReadStringArrived(dms, 6, "ABC");
        // The time-out is set after the parts arrived. The loop polls for up to 60 × 50 ms = 3 s,
        // and the XML and read-string parts must each be dropped once.
        collector.setResultTimeOut(100);

        for (int i = 0; i < 60 && dropped.size() < 2; i++) {
            Thread.sleep(50);
        }

        assertEquals(2, dropped.size());
        assertTrue(arrived.isEmpty());
    }

    @Test
    public void releaseEndsTheCollectorsTimerThread() throws InterruptedException {
        // Takes a snapshot of live threads first, so the new collector's java.util.Timer thread,
        // named "Timer-" plus a number, can be picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ResultCollector released = new ResultCollector(dms, EnumSet.of(ResultType.READ_XML), Runnable::run);
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")).findFirst().get();
        released.release();
        // Waits at most 2000 ms for the thread to end after release.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}
