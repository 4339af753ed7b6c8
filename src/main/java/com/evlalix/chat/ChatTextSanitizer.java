package com.evlalix.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.util.text.ITextComponent;

/**
 * Приводит текст чата к нормальному виду: удаляет коды форматирования Minecraft
 * и чинит известные искажения названий эффектов, когда вокруг названия
 * оказываются лишние буквы o/о и r/р/p/п.
 */
public final class ChatTextSanitizer {

    /** Все коды форматирования Minecraft: §0-§9, §a-§f, §k-§o, §r. */
    private static final Pattern MC_FORMAT_CODE = Pattern.compile("(?i)\\u00A7[0-9A-FK-OR]");

    /** Русские названия эффектов, вокруг которых снимается ломаная обёртка. */
    private static final String[] EFFECT_NAMES = {
        "Скорость", "Замедление", "Спешка", "Утомление", "Сила",
        "Мгновенное лечение", "Мгновенный урон", "Прыгучесть",
        "Тошнота", "Регенерация", "Сопротивление", "Огнестойкость",
        "Водное дыхание", "Невидимость", "Слепота", "Ночное зрение",
        "Голод", "Слабость", "Отравление", "Иссушение", "Здоровье",
        "Поглощение", "Насыщение", "Удача", "Невезение"
    };

    private ChatTextSanitizer() {
    }

    /** Нормализует неформатированный текст компонента. */
    public static String plain(ITextComponent component) {
        if (component == null) {
            return "";
        }
        String text = component.func_150260_c();
        return sanitize(text);
    }

    /** Нормализует форматированный текст компонента. */
    public static String formatted(ITextComponent component) {
        if (component == null) {
            return "";
        }
        String text = component.func_150254_d();
        return sanitize(text);
    }

    /** Чистит уже готовую строку от служебных кодов и ошибочных букв. */
    public static String sanitize(String text) {
        // Null and empty input both give "", so callers never receive null.
        if (text == null || text.isEmpty()) {
            return "";
        }

        // Format codes are stripped first so that a code between a wrapper letter and an effect
        // name cannot stop the unwrap patterns below; for example "o§aСила r" becomes "oСила r"
        // and then "Сила".
        text = MC_FORMAT_CODE.matcher(text).replaceAll("");
        // Сначала чиним известные искажения «Ночного зрения».
        text = fixKnownDamagedText(text);
        for (String effect : EFFECT_NAMES) {
            text = unwrapBrokenFormatting(text, effect);
        }

        // Убираем отдельную o/о перед словом с заглавной буквы и хвостовые r/p
        // после строчной кириллицы.
        text = text.replaceAll("(^|[\\s\\(\\[\\{])([o\u043e])(?=[\u0410-\u042f\u0401][\u0430-\u044f\u0451]+)", "$1");
        // Only Latin r and p are removed here, and only after a lowercase Cyrillic letter at a
        // word end; for example "силаp." becomes "сила.".
        text = text.replaceAll("(?<=[\u0430-\u044f\u0451])([rp])(?=($|[\\s\\)\\]\\}.,:;!?]))", "");
        // Collapses only ASCII spaces left behind by the removals above.
        return text.trim().replaceAll(" {2,}", " ");
    }

    /**
     * Заменяет «Носное зрение» на «Ночное зрение» и снимает обёртку o…r/p/п
     * вокруг этого названия.
     */
    private static String fixKnownDamagedText(String text) {
        text = text.replace("Носное зрение", "Ночное зрение");
        text = text.replace("носное зрение", "ночное зрение");

        String[] starts = {"o", "\u043e", "O", "\u041e"};
        String[] ends = {"r", "R", "p", "P", "\u043f", "\u041f"};
        String[] brokenNames = {
            "Ночное зрение", "Носное зрение", "ночное зрение", "носное зрение"
        };
        for (String start : starts) {
            for (String end : ends) {
                for (String name : brokenNames) {
                    String replacement = name.toLowerCase().contains("носное")
                            ? (Character.isUpperCase(name.charAt(0)) ? "Ночное зрение" : "ночное зрение")
                            : name;
                    // Plain substring replace, so unlike unwrapBrokenFormatting it does not check
                    // for letters around the wrapper.
                    text = text.replace(start + name + end, replacement);
                    // Вариант с пробелом перед хвостом.
                    text = text.replace(start + name + " " + end, replacement);
                }
            }
        }
        return text;
    }

    /** Убирает обёртку из o/о и r/р/p/п вокруг названия эффекта. */
    private static String unwrapBrokenFormatting(String text, String value) {
        // The name is quoted so that it is matched literally.
        String quoted = Pattern.quote(value);
        // (?iu) matches the wrapper letters and the name in any case, but the result always uses
        // the casing from EFFECT_NAMES. The letter lookarounds keep wrapper letters that belong to
        // neighbouring words; for example "(oСилаp)" becomes "(Сила)".
        Pattern pattern = Pattern.compile(
                "(?iu)(?<!\\p{L})([o\u043e])\\s*(" + quoted + ")\\s*([r\u0440p\u043f])(?!\\p{L})");
        Matcher matcher = pattern.matcher(text);
        return matcher.replaceAll(Matcher.quoteReplacement(value));
    }
}
