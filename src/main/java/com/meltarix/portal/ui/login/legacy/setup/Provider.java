/*
 * Holds one email provider's server settings as read through Jackson: an incoming and an outgoing
 * block, each with a "uri" and a "username" template, plus a euebrand value and a domain. The two
 * nested blocks are final objects created with the Provider, so the outer setters and getters
 * delegate into them without null checks. The string setters parse text into URI objects, while
 * copy() builds a separate Provider with its own nested blocks carrying over the same template
 * values.
 */
package com.meltarix.portal.ui.login.legacy.setup;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This classes represents an Email Provider Service.
 */
public class Provider {
    /**
     * Maps the JSON "incoming" object; never null, since it is created here and cannot be
     * reassigned.
     */
    @JsonProperty("incoming")
    private final Incoming incoming = new Incoming();

    @JsonProperty("outgoing")
    private final Outgoing outgoing = new Outgoing();

    @JsonProperty("euebrand")
    private String euebrand;

    /**
     * Carries no JsonProperty annotation and is filled through setDomain.
     */
    private String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns null until a template has been set, either from JSON or through the string setter.
     */
    public URI getIncomingUriTemplate() {
        return incoming.getIncomingUriTemplate();
    }

    /**
     * The string is parsed first, so a malformed template throws URISyntaxException and leaves the
     * stored template unchanged.
     */
    public void setIncomingUriTemplate(String incomingUriTemplate) throws URISyntaxException {
        this.incoming.setIncomingUriTemplate(new URI(incomingUriTemplate));
    }

    /**
     * Sets the outgoing template; it parses the same way as the incoming setter.
     */
    public void setOutgoingUriTemplate(String outgoingUriTemplate) throws URISyntaxException {
        this.outgoing.setOutgoingUriTemplate(new URI(outgoingUriTemplate));
    }

    public String getEuebrand() {
        return euebrand;
    }

    public void setEuebrand(String euebrand) {
        this.euebrand = euebrand;
    }

    /**
     * The copy gets its own Incoming and Outgoing objects, so setting templates on it does not
     * touch this Provider; the URI and String values are shared, and both types are immutable.
     * Writing the nested fields directly skips URI parsing, so copy() never throws
     * URISyntaxException.
     */
    public Provider copy() {
        final Provider provider = new Provider();
        provider.setDomain(this.domain);
        provider.incoming.setIncomingUriTemplate(this.incoming.getIncomingUriTemplate());
        provider.incoming.setIncomingUsernameTemplate(this.incoming.getIncomingUsernameTemplate());
        provider.outgoing.setOutgoingUriTemplate(this.outgoing.getOutgoingUriTemplate());
        provider.outgoing.setOutgoingUsernameTemplate(this.outgoing.getOutgoingUsernameTemplate());
        provider.setEuebrand(this.euebrand);
        return provider;
    }

    @Override
    public String toString() {
        // Nests the Incoming and Outgoing toString output, giving all four templates plus domain
        // and euebrand in one line.
        return "Provider{" +
                "domain='" + domain + '\'' +
                ", incoming=" + incoming +
                ", outgoing=" + outgoing +
                ", euebrand='" + euebrand + '\'' +
                '}';
    }

    @SuppressWarnings("UnusedDeclaration")
    public static class Incoming {
        /**
         * Read from the "uri" key inside the JSON "incoming" object, for example
         * {"incoming":{"uri":…,"username":…}}.
         */
        @JsonProperty("uri")
        private URI incomingUriTemplate;

        @JsonProperty("username")
        private String incomingUsernameTemplate;

        public String getIncomingUsernameTemplate() {
            return incomingUsernameTemplate;
        }

        public void setIncomingUsernameTemplate(String incomingUsernameTemplate) {
            this.incomingUsernameTemplate = incomingUsernameTemplate;
        }

        public URI getIncomingUriTemplate() {
            return incomingUriTemplate;
        }

        public void setIncomingUriTemplate(URI incomingUriTemplate) {
            this.incomingUriTemplate = incomingUriTemplate;
        }

        @Override
        public String toString() {
            return "Incoming{" +
                    "incomingUriTemplate=" + incomingUriTemplate +
                    ", incomingUsernameTemplate='" + incomingUsernameTemplate + '\'' +
                    '}';
        }
    }

    /**
     * Mirrors Incoming for the JSON "outgoing" object, using the same "uri" and "username" keys.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class Outgoing {
        @JsonProperty("uri")
        private URI outgoingUriTemplate;

        @JsonProperty("username")
        private String outgoingUsernameTemplate;

        public URI getOutgoingUriTemplate() {
            return outgoingUriTemplate;
        }

        public void setOutgoingUriTemplate(URI outgoingUriTemplate) {
            this.outgoingUriTemplate = outgoingUriTemplate;
        }

        public String getOutgoingUsernameTemplate() {
            return outgoingUsernameTemplate;
        }

        public void setOutgoingUsernameTemplate(String outgoingUsernameTemplate) {
            this.outgoingUsernameTemplate = outgoingUsernameTemplate;
        }

        @Override
        public String toString() {
            return "Outgoing{" +
                    "outgoingUriTemplate=" + outgoingUriTemplate +
                    ", outgoingUsernameTemplate='" + outgoingUsernameTemplate + '\'' +
                    '}';
        }
    }
}
