/*
 * Holds nine int constants with hard-coded literal values. Five are assigned in a static block
 * rather than inline.
 */
package com.sellalin.xpandedlibrary;

public final class XpandedArrayResources {
    public static final int filter_distance_options = 2130903040;
    public static final int filter_last_online_options;
    public static final int filter_status_options = 2130903042;
    public static final int filter_time_range_options;
    public static final int imperial_metric_array;
    public static final int preferred_connection_array;
    public static final int setting_accuracy_array_imperial = 2130903046;
    public static final int setting_accuracy_array_metrics = 2130903047;
    public static final int women_men_array;

    static {
        // Fields assigned here aren't compile-time constants, so callers read them at run time,
        // while inline literals such as filter_distance_options are copied into calling code when
        // it is compiled.
        filter_last_online_options = 2130903041;
        filter_time_range_options = 2130903043;
        imperial_metric_array = 2130903044;
        preferred_connection_array = 2130903045;
        women_men_array = 2130903048;
    }
}
