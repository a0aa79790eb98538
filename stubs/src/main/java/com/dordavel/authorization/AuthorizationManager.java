// Stand-in for the maker's com.dordavel.authorization library: only the members this project calls.
package com.dordavel.authorization;

/**
 * Answers role and permission questions for the current user from system properties, read at
 * each call: authorization.roles (comma-separated roles) and authorization.permissions
 * (comma-separated className:action entries). Nothing is granted when a property is unset.
 */
public class AuthorizationManager {

    /**
     * Tells whether the role is listed in authorization.roles.
     */
    public static boolean isUserInRole(String role) {
        return role != null && isListed(System.getProperty("authorization.roles"), role);
    }

    /**
     * Tells whether "className:action" is listed in authorization.permissions.
     */
    public static boolean hasClassPermission(String className, String action) {
        return className != null && action != null
                && isListed(System.getProperty("authorization.permissions"), className + ":" + action);
    }

    private static boolean isListed(String list, String entry) {
        if (list == null) {
            return false;
        }
        String[] entries = list.split(",");
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].trim().equals(entry)) {
                return true;
            }
        }
        return false;
    }
}
