/*
 * Parses one dialog input from a YAML map into a single record whose fields cover text, toggle,
 * option-list and number-range inputs. Numeric settings are kept twice: as trimmed raw strings and
 * as parsed floats that fall back to defaults when missing or unparsable.
 */
package com.obretix.dialogwindow.model;

import com.obretix.dialogwindow.config.YamlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public record DialogInputDef(
        String type,
        String key,
        String label,
        int width,
        boolean labelVisible,
        String initial,
        int maxLength,
        MultilineDef multiline,
        String onTrue,
        String onFalse,
        List<Map<String, String>> entries,
        float rangeStart,
        float rangeEnd,
        Float initialNumber,
        Float step,
        String labelFormat,
        boolean initialBool,
        String rangeStartRaw,
        String rangeEndRaw,
        String initialNumberRaw,
        String stepRaw
) {
    public static DialogInputDef from(Map<?, ?> map) {
        String type = YamlHelper.str(map, "type", "");
        String key = YamlHelper.str(map, "key", "");
        String label = YamlHelper.str(map, "label", "");
        int width = YamlHelper.integer(map, "width", 240);
        boolean labelVisible = YamlHelper.bool(map, "label-visible", true);
        String initial = YamlHelper.str(map, "initial", "");
        int maxLength = YamlHelper.integer(map, "max-length", 64);

        MultilineDef multiline = null;
        Object ml = map.get("multiline");
        // Multiline stays null unless "multiline" is a map.
        if (ml instanceof Map<?, ?> m) multiline = MultilineDef.from(m);

        String onTrue = YamlHelper.str(map, "on-true", "true");
        String onFalse = YamlHelper.str(map, "on-false", "false");

        List<Map<String, String>> entries = new ArrayList<>();
        Object ents = map.get("entries");
        // Only map elements of "entries" are kept; each becomes an immutable id/text pair, with
        // missing values passed as empty defaults.
        if (ents instanceof List<?> l) {
            for (Object o : l) {
                if(o instanceof Map<?, ?> em) {
                    String id = YamlHelper.str(em, "id", "");
                    String text = YamlHelper.str(em, "text", "");
                    entries.add(Map.of("id", id, "text", text));
                }
            }
        }

        // Because containsKey is tested, a present "start" key wins even with a null value, so
        // start: null with min: 5 leaves start at 0.
        Object startRawObject = map.containsKey("start") ? map.get("start") : map.get("min");
        Object endRawObject = map.containsKey("end") ? map.get("end") : map.get("max");
        // "initial" is shared: it also feeds the text initial and initialBool, so initial: 3 gives
        // initialNumber 3.0 as well.
        Object initialNumberRawObject = map.containsKey("initial-number") ? map.get("initial-number") : map.get("initial");
        Object stepRawObject = map.get("step");

        String rangeStartRaw = rawString(startRawObject);
        String rangeEndRaw = rawString(endRawObject);
        String initialNumberRaw = rawString(initialNumberRawObject);
        String stepRaw = rawString(stepRawObject);

        float start = 0;
        float end = 100;
        Float initialNumber = null;
        Float step = null;
        String labelFormat = YamlHelper.str(map, "label-format", "");

        Float parsedStart = parseFloatOrNull(rangeStartRaw);
        Float parsedEnd = parseFloatOrNull(rangeEndRaw);
        Float parsedInitialNumber = parseFloatOrNull(initialNumberRaw);
        Float parsedStep = parseFloatOrNull(stepRaw);

        // Unparsed values keep the defaults start 0 and end 100 while initial number and step stay
        // null; for example end: abc gives end 100 with rangeEndRaw "abc".
        if (parsedStart != null) start = parsedStart;
        if (parsedEnd != null) end = parsedEnd;
        if (parsedInitialNumber != null) initialNumber = parsedInitialNumber;
        if (parsedStep != null) step = parsedStep;

        boolean initialBool = YamlHelper.bool(map, "initial", false);

        return new DialogInputDef(type, key, label, width, labelVisible, initial, maxLength, multiline, onTrue, onFalse, entries, start, end, initialNumber, step, labelFormat, initialBool, rangeStartRaw, rangeEndRaw, initialNumberRaw, stepRaw);
    }

    private static String rawString(Object value) {
        if (value == null) return null;
        // Numbers and strings alike become trimmed text; an empty result is null, so absent and
        // blank values look the same.
        String raw = String.valueOf(value).trim();
        return raw.isEmpty() ? null : raw;
    }

    private static Float parseFloatOrNull(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Any parse error yields null instead of failing the whole input.
        try {
            return Float.parseFloat(raw.trim());
        } catch (Exception ex) {
            return null;
        }
    }

    public record MultilineDef(boolean enabled, int maxLines) {
        /**
         * A multiline block defaults to enabled with four lines.
         */
        public static MultilineDef from(Map<?, ?> map) {
            boolean enabled = YamlHelper.bool(map, "enabled", true);
            int maxLines = YamlHelper.integer(map, "max-lines", 4);
            return new MultilineDef(enabled, maxLines);
        }
    }
}
