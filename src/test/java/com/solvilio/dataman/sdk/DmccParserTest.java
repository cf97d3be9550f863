package com.solvilio.dataman.sdk;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DmccParserTest {
  private final DmccParser parser = new DmccParser(null);

  /** Feeds a whole line; returns the state after its last byte. */
  private int parse(String line) {
    for (byte b : line.getBytes(StandardCharsets.ISO_8859_1)) {
      parser.parseByte(b);
    }
    return parser.getState();
  }

  @Test
  public void headerFormsAndPayloadEscapes() {
    assertEquals(DmccParser.State.BinaryDataEnd, parse("||0:12[0]a\\\\b\\\"c\\n\r\r\n"));
    DmccMessage reply = parser.getLastDmccMessage();
    assertEquals(12, reply.getCommandId());
    assertEquals(DmccResponseStatusCode.NO_ERROR, reply.getResponseStatusCode());
    assertEquals("a\\b\"c\n\r", reply.getPayLoad());

    parser.setExpectedBinaryDataSize(0);
    assertEquals(DmccParser.State.BinaryDataEnd, parse("||::7[3]42\r\n"));
    DmccMessage event = parser.getLastDmccMessage();
    assertEquals(-1, event.getCommandId());
    assertEquals(7, event.getResponseId());
    assertEquals(DmccResponseStatusCode.XML_RESULT, event.getResponseStatusCode());

    // checksum type 1: the last payload byte is the checksum and is dropped
    parser.setExpectedBinaryDataSize(0);
    parse("||1:3[0]OKx\r\n");
    assertEquals("OK", parser.getLastDmccMessage().getPayLoad());
  }

  @Test
  public void malformedHeaderIsAnOffProtocolByteThenParsingRestarts() {
    // a digit right after the bars is the checksum type, so "12" is invalid
    assertEquals(DmccParser.State.OffProtocolByte, parse("||12["));
    assertEquals(DmccParser.State.OffProtocolByte, parse("||0:1:5["));
    assertEquals(DmccParser.State.BinaryDataEnd, parse("||0:5[101]\r\n"));
    assertEquals(DmccResponseStatusCode.INVALID_COMMAND, parser.getLastDmccMessage().getResponseStatusCode());
  }
}
