/*
 * Unit tests for ProviderReader, which reads a JSON map from domain to incoming and outgoing
 * server templates into Provider objects. One test checks the parsed fields, the toString layout,
 * and that a copy can be changed without touching the original. The other checks that an invalid
 * server URI makes the read fail.
 */
package com.meltarix.portal.ui.login.legacy.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class ProviderReaderTest {

    /**
     * Lets JSON be written with single quotes inside Java strings. Each ' becomes " before UTF-8
     * encoding, so the texts can hold no literal apostrophe.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void readsEachDomainsServersAndCopiesThemApart() throws Exception {
        Map<String, Provider> providers = new ProviderReader().read(json("{'example.com': {"
                + "'incoming': {'uri': 'imaps://imap.example.com:993', 'username': '%EMAIL%'},"
                + "'outgoing': {'uri': 'smtp://smtp.example.com:587', 'username': '%LOCALPART%'},"
                + "'euebrand': 'brand'}}"));
        Provider provider = providers.get("example.com");
        assertEquals("example.com", provider.getDomain());
        assertEquals(URI.create("imaps://imap.example.com:993"), provider.getIncomingUriTemplate());
        assertEquals("brand", provider.getEuebrand());
        String expected = "Provider{domain='example.com', incoming=Incoming{incomingUriTemplate=imaps://imap.example.com:993,"
                + " incomingUsernameTemplate='%EMAIL%'}, outgoing=Outgoing{outgoingUriTemplate=smtp://smtp.example.com:587,"
                + " outgoingUsernameTemplate='%LOCALPART%'}, euebrand='brand'}";
        assertEquals(expected, provider.toString());

        // The copy starts equal. Setting its templates leaves the original's toString unchanged,
        // which shows the two hold separate server data.
        Provider copy = provider.copy();
        assertEquals(expected, copy.toString());
        copy.setIncomingUriTemplate("imaps://imap.example.org:993");
        copy.setOutgoingUriTemplate("smtp://smtp.example.org:465");
        assertEquals(expected, provider.toString());
        assertNotEquals(expected, copy.toString());
    }

    @Test
    public void malformedServerUriIsRejected() {
        // The space makes the host invalid URI syntax, and the reader reports it as a
        // JsonMappingException.
        assertThrows(JsonMappingException.class, () -> new ProviderReader().read(
                json("{'example.com': {'incoming': {'uri': 'imaps://bad host'}}}")));
    }
}
