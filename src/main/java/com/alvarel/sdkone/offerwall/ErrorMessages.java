package com.alvarel.sdkone.offerwall;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * The <code>ErrorMessages</code> class provides a collection of predefined error messages
 * mapped to specific error codes.
 * <p>
 * This class contains static error messages used by the offer wall system to convey
 * different types of issues to the user. It provides a centralized way to manage and access
 * these messages.
 * </p>
 * <ul>
 *   <li>{@code errorMessages} - A static {@link HashMap} that maps error codes to their corresponding error messages.</li>
 *   <li>{@code getErrorMessages} - A method to retrieve the static {@code HashMap} containing the error messages.</li>
 * </ul>
 */
public final class ErrorMessages {
    /**
     * Keys are numeric error codes. get() returns null for any code not listed, so callers need
     * their own fallback text.
     */
    public static final HashMap<Integer, String> errorMessages = MapsKt.hashMapOf(
            TuplesKt.to(451091, "App key provided is invalid."),
            TuplesKt.to(451092, "Offerwall is not active. Please make it active from the console."),
            TuplesKt.to(451093, ""),
            TuplesKt.to(451094, "Unknown app detected. Please register with us on dashboard.vendor.example")
        );

    /**
     * Returns the same mutable map rather than a copy, so changes are seen by every caller. The
     * raw type drops the Integer/String typing.
     */
    public static HashMap getErrorMessages() {
        return errorMessages;
    }
}
