/*
 * Carries the three values needed either to force a mapping or to log in as the other member; the
 * fields are public and final, so a ticket's values cannot be reassigned once it is built.
 */
package com.pridalio.android.gamebase.auth.mapping.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What a mapping refused for an IdP already mapped to another member carries beside its header:
 * the IdP, the other member's Gamebase token and the key that lets the mapping be forced.
 * With it the caller either logs in as that member or takes the IdP over.
 */
public class ForcingMappingTicket extends ValueObject {
    public final String idPCode;
    public final String accessToken;
    public final String forcingMappingKey;

    public ForcingMappingTicket(String idPCode, String accessToken, String forcingMappingKey) {
        this.idPCode = idPCode;
        this.accessToken = accessToken;
        this.forcingMappingKey = forcingMappingKey;
    }
}
