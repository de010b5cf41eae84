/*
 * Builds an ADUCIDrequest and an ADUCIDresponse with nested parts, turns each into SOAP XML text,
 * parses that text back with SOAPMessage.parse, and deserializes the body into a fresh object, so
 * one round trip covers serializer, text writer, parser and deserializer together. The values are
 * picked to stress the text form: XML special characters, non-ASCII letters, empty and edge-value
 * byte arrays, an empty string and a list. The assertions also check that parts never set on the
 * original come back null rather than as empty objects.
 */
package com.dralenia.iface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dralenia.net.soap.SOAPElement;
import com.dralenia.net.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * ADUCIDrequest / ADUCIDresponse through their serialize, the SOAP text writer and parser, and
 * their deserialize.
 */
class ADUCIDmessageXmlTest {

	/**
	 * Encodes the text as UTF-8 before parsing, so non-ASCII values also test that the writer and
	 * parser agree on that charset; the returned element is what deserialize reads.
	 */
	private static SOAPElement throughText(String text) throws IOException {
		return SOAPMessage.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))
				.getsEnvelope().getsBody();
	}

	/**
	 * Small builder so each key is set up in one line; both name and value are checked after the
	 * round trip.
	 */
	private static PubKeyType key(String name, byte[] value) {
		PubKeyType key = new PubKeyType();
		key.setKeyName(name);
		key.setKeyValue(value);
		return key;
	}

	@Test
	void requestSurvivesXmlText() throws IOException {
		ADUCIDrequest request = new ADUCIDrequest();
		request.setVersion("1.9");
		// Holds 0 and 0xFF, the two ends of the byte range, so any byte-to-text encoding must keep
		// both.
		request.setAuthId(new byte[] {0, 1, 2, (byte) 0xFF});

		Ri1RType ri1r = new Ri1RType();
		ri1r.setStatusPeig("OK");
		SecurityParametersType sPar = new SecurityParametersType();
		sPar.setVersion("3");
		ri1r.setSPar(sPar);
		// The name holds <, >, & and double quotes; it only reads back equal if the writer escapes
		// them and the parser restores them.
		ri1r.setUipk(key("a<b>&\"c\"", new byte[] {9, 8, 7}));
		// An empty array must come back as an empty array, not null (see the matching assertion
		// below).
		ri1r.setOldUid(new byte[0]);
		request.setRi1R(ri1r);

		Ri2RType ri2r = new Ri2RType();
		// Two vectors with indexes 0 and 1; reading get(1) back as index "1" with value {1, 42}
		// shows their order survives.
		for (int i = 0; i < 2; i++) {
			AuthenticationVectorType item = new AuthenticationVectorType();
			item.setIndex(String.valueOf(i));
			item.setValue(new byte[] {(byte) i, 42});
			ri2r.getAuthenticationVector().add(item);
		}
		ExtObjectType ext = new ExtObjectType();
		EncryptedObjectParameterType parameter = new EncryptedObjectParameterType();
		parameter.setParameterName("name@@@1".getBytes(StandardCharsets.UTF_8));
		// 300 zero bytes make a value longer than the others; the secondary value is never set and
		// must stay null.
		parameter.setParameterValue(new byte[300]);
		ext.getObjectParameters().add(parameter);
		ri2r.setExtObject(ext);
		request.setRi2R(ri2r);

		Sx1Type sx1 = new Sx1Type();
		// é and č check that non-ASCII characters survive the UTF-8 text.
		sx1.setSpId("sp \u00e9\u010d");
		request.setSx1(sx1);

		// the objects an exuse touched, each its own element
		Xu2RType xu2r = new Xu2RType();
		xu2r.getExtObjectName().addAll(List.of("box", "tpl"));
		request.setXu2R(xu2r);

		// Request path: serialize, then toXML gives the text that throughText parses.
		SOAPElement body = throughText(request.serialize().toXML());
		assertEquals("ADUCIDrequest", body.getName());
		ADUCIDrequest read = new ADUCIDrequest();
		read.deserialize(body);

		assertEquals("1.9", read.getVersion());
		assertArrayEquals(request.getAuthId(), read.getAuthId());
		assertEquals("OK", read.getRi1R().getStatusPeig());
		assertEquals("3", read.getRi1R().getSPar().getVersion());
		assertEquals("a<b>&\"c\"", read.getRi1R().getUipk().getKeyName());
		assertArrayEquals(new byte[] {9, 8, 7}, read.getRi1R().getUipk().getKeyValue());
		assertArrayEquals(new byte[0], read.getRi1R().getOldUid());
		assertEquals(2, read.getRi2R().getAuthenticationVector().size());
		assertEquals("1", read.getRi2R().getAuthenticationVector().get(1).getIndex());
		assertArrayEquals(new byte[] {1, 42}, read.getRi2R().getAuthenticationVector().get(1).getValue());
		EncryptedObjectParameterType readParameter = read.getRi2R().getExtObject().getObjectParameters().get(0);
		assertArrayEquals(parameter.getParameterName(), readParameter.getParameterName());
		assertArrayEquals(new byte[300], readParameter.getParameterValue());
		assertNull(readParameter.getParameterSecondaryValue());
		assertEquals("sp \u00e9\u010d", read.getSx1().getSpId());
		assertEquals(List.of("box", "tpl"), read.getXu2R().getExtObjectName());
		// Ii1R and the error message were never set, so deserialize must leave them null.
		assertNull(read.getIi1R());
		assertNull(read.getErrorMessage());
	}

	@Test
	void responseSurvivesXmlText() throws IOException {
		ADUCIDresponse response = new ADUCIDresponse();
		response.setVersion("1.10");
		response.setAuthId("auth".getBytes(StandardCharsets.UTF_8));

		Ri1Type ri1 = new Ri1Type();
		SecurityParametersType sPar = new SecurityParametersType();
		sPar.setVersion("2");
		ri1.setSPar(sPar);
		ri1.setSpId("sp1");
		ri1.setSppuk(key("sp", new byte[] {1, 2, 3}));
		ri1.setDisplayIconSp(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		// The & in the query must be escaped in the XML and restored on reading.
		ri1.setHomeUrl("https://sp.example/?a=1&b=2");
		response.setRi1(ri1);

		Sx2RType sx2r = new Sx2RType();
		sx2r.setSpId("sp2");
		sx2r.setSY(new byte[] {5, 6});
		sx2r.setExtObject(new ExtObjectType());
		response.setSx2R(sx2r);

		AokType aok = new AokType();
		aok.setReturnStatus("PEIG_CC_OPEN_URL");
		// An empty string, not null; it must read back as "" (checked below).
		aok.setPeigReturnName("");
		response.setAok(aok);

		SOAPElement body = throughText(aim.AimStandIn.envelope(response.serialize("ADUCIDresponse")));
		ADUCIDresponse read = new ADUCIDresponse();
		read.deserialize(body);

		assertEquals("1.10", read.getVersion());
		assertArrayEquals(response.getAuthId(), read.getAuthId());
		assertEquals("2", read.getRi1().getSPar().getVersion());
		assertEquals("sp1", read.getRi1().getSpId());
		assertEquals("sp", read.getRi1().getSppuk().getKeyName());
		assertArrayEquals(new byte[] {1, 2, 3}, read.getRi1().getSppuk().getKeyValue());
		assertArrayEquals(ri1.getDisplayIconSp(), read.getRi1().getDisplayIconSp());
		assertEquals("https://sp.example/?a=1&b=2", read.getRi1().getHomeUrl());
		assertEquals("sp2", read.getSx2R().getSpId());
		assertArrayEquals(new byte[] {5, 6}, read.getSx2R().getSY());
		// sx2r was never given an eX, so it reads back null.
		assertNull(read.getSx2R().getEX());
		assertEquals("PEIG_CC_OPEN_URL", read.getAok().getReturnStatus());
		assertEquals("", read.getAok().getPeigReturnName());
		assertNull(read.getRi2());
		assertNull(read.getErrorMessage());
	}
}
