package com.meltarix.portal.ui.login.legacy.setup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the legacy setup's providers: a JSON object that maps each mail domain to its provider's
 * servers, e.g. {"example.com": {"incoming": {"uri": "imaps://imap.example.com:993",
 * "username": "%EMAIL%"}, "outgoing": {...}, "euebrand": "..."}}. The key becomes the domain.
 */
public class ProviderReader {

    private final ObjectMapper objectMapper = new ObjectMapper();

    public Map<String, Provider> read(InputStream json) throws IOException {
        final Map<String, Provider> providers =
                objectMapper.readValue(json, new TypeReference<LinkedHashMap<String, Provider>>() { });
        for (Map.Entry<String, Provider> entry : providers.entrySet()) {
            entry.getValue().setDomain(entry.getKey());
        }
        return providers;
    }
}
