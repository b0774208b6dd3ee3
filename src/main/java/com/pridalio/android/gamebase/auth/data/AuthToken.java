/*
 * Reads the login reply through null-safe getters: each one checks the nested object first, so a
 * reply missing "token" or "member" yields null ids rather than a NullPointerException.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's login reply: the Gamebase token ("token") and the member ("member") with the IdPs
 * mapped to it; a refused login of a banned member carries "ban". An empty AuthToken stands for
 * "logged out".
 */
public class AuthToken extends ValueObject {
    /**
     * No code here assigns these fields, so an AuthToken left unfilled has all three null, and its
     * getters return null ids, an empty mapping list and no ban info.
     */
    private Token token;
    private Member member;
    private BanInfo ban;

    public String getUserId() {
        return member == null ? null : member.userId;
    }

    public String getAccessToken() {
        return token == null ? null : token.accessToken;
    }

    /**
     * @return the IdP codes mapped to the member
     */
    public List<String> getAuthMappingList() {
        // A fresh list is built on each call, in the reply's order; a mapping with no code adds a
        // null entry.
        List<String> list = new ArrayList<>();
        if (member != null && member.authList != null) {
            for (AuthMapping mapping : member.authList) {
                list.add(mapping.idPCode);
            }
        }
        return list;
    }

    public BanInfo getBanInfo() {
        return ban;
    }

    private static class Token {
        private String accessToken;
    }

    private static class Member {
        private String userId;
        private List<AuthMapping> authList;
    }

    private static class AuthMapping {
        private String idPCode;
    }
}
