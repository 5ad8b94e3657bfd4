/*
 * Exposes a single permission name as a compile-time string constant.
 */
package ru.cyvatix.example;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="buy.plane.ticket.cheap.flights.permission.C2D_MESSAGE";
    }
}
