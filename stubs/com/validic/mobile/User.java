// Stand-in for the Validic Mobile SDK (a device-side SDK, not served here): only what the app calls.
package com.validic.mobile;

import java.util.Objects;

/**
 * Holds four strings fixed at construction; two users are equal, with equal hashes, only when all
 * four match.
 */
public class User {
    private final String organizationId;
    private final String userId;
    private final String accessToken;
    private final String providerId;

    public User(String organizationId, String userId, String accessToken, String providerId) {
        this.organizationId = organizationId;
        this.userId = userId;
        this.accessToken = accessToken;
        this.providerId = providerId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        return Objects.equals(organizationId, other.organizationId) && Objects.equals(userId, other.userId)
                && Objects.equals(accessToken, other.accessToken) && Objects.equals(providerId, other.providerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(organizationId, userId, accessToken, providerId);
    }
}
