/*
 * Provides a single-line chat and command entry screen: it holds up to 256 characters with a
 * cursor, draws them over the chat renderer's input panel, and sends them on Enter. Key presses
 * route to editing, history recall, Tab completion, scrolling and sending, while m_86600_ drives
 * cursor blink and held-key repeat. Tab completion asks the game's command dispatcher through
 * reflection and falls back to local word lists, keeping its cycling state in fields that each
 * insert or delete clears. Sent lines go into a history shared by all instances, and sending tries
 * several reflective method names until one call succeeds.
 */
package com.evlalix.chat;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class CustomChatScreen extends Screen
{
    /**
     * Preferred input width in pixels; the render method narrows it to fit the screen but never
     * below 320.
     */
    private static final int INPUT_W = 460;
    private static final int INPUT_H = 30;
    /**
     * Hard cap on text length, enforced by m_5534_, insert and setTextFromHistory.
     */
    private static final int MAX_LEN = 256;

    /**
     * The list is static, so history survives closing and reopening the screen;
     * rememberSentMessage drops the oldest entries once there are more than 100.
     */
    private static final int MAX_SENT_HISTORY = 100;
    private static final java.util.List<String> SENT_HISTORY = new java.util.ArrayList<String>();

    private final Minecraft mc = Minecraft.m_91087_();
    private String text;
    private int cursor;
    /**
     * Incremented once per m_86600_ call; the cursor is drawn while frame / 10 is even, so it
     * shows for 10 calls and hides for 10.
     */
    private int frame;
    /**
     * Index into SENT_HISTORY of the line being shown, or -1 when history is not being browsed.
     */
    private int historyCursor = -1;
    /**
     * Text that was typed before the first Up press, restored when Down moves past the newest
     * entry.
     */
    private String draftBeforeHistory = "";
    /**
     * Key identifying the last completion request; together with lastCompletionMatches it decides
     * whether another Tab cycles to the next option or starts over.
     */
    private String lastCompletionPrefix = null;
    private java.util.List<String> lastCompletionMatches = Collections.emptyList();
    /**
     * Position of the option last applied, or -1 when no completion is in effect; autocomplete
     * restores completionBase only while this is 0 or more.
     */
    private int completionIndex = -1;
    /**
     * Text and cursor as they stood before the last Tab, so each further Tab completes against the
     * original input rather than against the previous substitution.
     */
    private String completionBase = "";
    private int completionBaseCursor;
    /**
     * Number of m_86600_ calls left before a held Backspace or Delete deletes again; set to 8 on
     * the initial press and to 2 between repeats.
     */
    private int backspaceRepeatDelay = 0;
    private int deleteRepeatDelay = 0;

    /**
     * A null initial text becomes empty, the cursor starts at its end, and the chat renderer's
     * scroll is reset when a renderer exists.
     */
    public CustomChatScreen(final String initialText)
    {
        super(Component.m_237113_("Evlalix Chat"));
        this.text = initialText == null ? "" : initialText;
        this.cursor = this.text.length();
        if (EvlalixChat.instance != null && EvlalixChat.instance.chatRenderer != null)
        {
            EvlalixChat.instance.chatRenderer.resetScroll();
        }
    }

    /**
     * Returns the value of the first final String field found on the object, searching its own
     * class first and then each superclass below Object, or an empty string when none is found or
     * readable. Within one class, fields are taken in the order getDeclaredFields reports them,
     * which the reflection API does not fix. Fields that cannot be read are skipped.
     */
    public static String extractInitialText(final Object vanillaChatScreen)
    {
        if (vanillaChatScreen == null) return "";
        for (Class<?> c = vanillaChatScreen.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (java.lang.reflect.Field f : c.getDeclaredFields())
            {
                if (f.getType() != String.class || !java.lang.reflect.Modifier.isFinal(f.getModifiers())) continue;
                try
                {
                    f.setAccessible(true);
                    Object v = f.get(vanillaChatScreen);
                    if (v instanceof String) return (String)v;
                }
                catch (Throwable ignored) {}
            }
        }
        return "";
    }

    /**
     * Advances the blink counter and polls held delete keys; the delay counts in
     * handleHeldDeleteKeys assume exactly one poll per call.
     */
    public void m_86600_()
    {
        this.frame++;
        this.handleHeldDeleteKeys();
    }

    /**
     * Reads key state directly instead of waiting for key events, so deletion repeats for as long
     * as the key is held. Trace for Backspace: m_7933_ deletes once and sets the delay to 8; the
     * next eight polls count it down to 0, the ninth deletes and sets 2, and from then on every
     * third poll deletes. Releasing the key zeroes the delay.
     */
    private void handleHeldDeleteKeys()
    {
        final long window = this.f_96541_ != null && this.f_96541_.m_91268_() != null ? this.f_96541_.m_91268_().m_85439_() : 0L;
        // Without a window handle there is no key state to read, so nothing repeats.
        if (window == 0L) return;

        final boolean backspaceDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_BACKSPACE) == GLFW.GLFW_PRESS;
        final boolean deleteDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_DELETE) == GLFW.GLFW_PRESS;

        if (backspaceDown)
        {
            if (this.backspaceRepeatDelay > 0)
            {
                this.backspaceRepeatDelay--;
            }
            else
            {
                this.deleteBeforeCursor();
                this.backspaceRepeatDelay = 2;
            }
        }
        else this.backspaceRepeatDelay = 0;

        if (deleteDown)
        {
            if (this.deleteRepeatDelay > 0)
            {
                this.deleteRepeatDelay--;
            }
            else
            {
                this.deleteAfterCursor();
                this.deleteRepeatDelay = 2;
            }
        }
        else this.deleteRepeatDelay = 0;
    }

    public boolean m_7043_() { return false; }

    /**
     * Width is clamped between 320 and 460 pixels after leaving 100 pixels of margin: a 500-wide
     * screen gives min(460, max(320, 400)) = 400, and a 300-wide screen gives 320. The box is
     * centred horizontally, 58 pixels above the bottom edge.
     */
    @Override
    public void m_6305_(final PoseStack pose, final int mouseX, final int mouseY, final float partialTicks)
    {
        final int sw = this.f_96543_;
        final int sh = this.f_96544_;
        final int w = Math.min(INPUT_W, Math.max(320, sw - 100));
        final int h = INPUT_H;
        final int x = sw / 2 - w / 2;
        final int y = sh - 58;

        // When a chat renderer exists it draws both the message list and the input panel;
        // otherwise only a plain panel is drawn.
        if (EvlalixChat.instance != null && EvlalixChat.instance.chatRenderer != null)
        {
            EvlalixChat.instance.chatRenderer.renderCustomChat(pose);
            EvlalixChat.instance.chatRenderer.drawWorkshopInput(pose, x, y, w, h);
        }
        else
        {
            this.drawInputPanelFallback(pose, x, y, w, h);
        }

        // Reserves 40 pixels of the box for padding; text that does not fit is dropped from the
        // left so that the end stays visible.
        final String visible = this.trimLeftToWidth(this.text, w - 40);
        final int textX = x + 18;
        final int textY = y + (h - 8) / 2;
        this.f_96547_.m_92750_(pose, visible, textX, textY, 0xFFECECEC);

        if (((this.frame / 10) & 1) == 0)
        {
            // Cursor x is the width of the visible text minus the width of everything after the
            // cursor, clamped at 0, so a cursor inside the trimmed-off part is drawn at the left
            // edge of the text.
            final String afterCursor = this.text.substring(Math.min(this.cursor, this.text.length()));
            final int cx = textX + Math.max(0, this.f_96547_.m_92895_(visible) - this.f_96547_.m_92895_(afterCursor));
            GuiComponent.m_93172_(pose, cx, textY - 1, cx + 1, textY + 10, 0xFFFFFFFF);
        }

        super.m_6305_(pose, mouseX, mouseY, partialTicks);
    }

    /**
     * Removes one leading character at a time until the string's measured width is at most
     * maxWidth; an empty string ends the loop even if maxWidth is negative.
     */
    private String trimLeftToWidth(final String value, final int maxWidth)
    {
        if (value == null) return "";
        String s = value;
        while (!s.isEmpty() && this.f_96547_.m_92895_(s) > maxWidth)
        {
            s = s.substring(1);
        }
        return s;
    }

    private void drawInputPanelFallback(final PoseStack pose, final int x, final int y, final int w, final int h)
    {
        GuiComponent.m_93172_(pose, x - 2, y - 2, x + w + 2, y + h + 2, 0x88000000);
        GuiComponent.m_93172_(pose, x, y, x + w, y + h, 0xE50B0D10);
        GuiComponent.m_93172_(pose, x + 8, y + 6, x + w - 8, y + h - 6, 0xB0000000);
    }

    /**
     * Accepts printable characters other than code 127, and only while the text is shorter than
     * MAX_LEN; anything else goes to the superclass.
     */
    @Override
    public boolean m_5534_(final char codePoint, final int modifiers)
    {
        if (codePoint >= ' ' && codePoint != 127 && this.text.length() < MAX_LEN)
        {
            this.insert(String.valueOf(codePoint));
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Each wheel step scrolls the chat renderer by 36 units, with the wheel's sign passed through;
     * without a renderer, the event goes to the superclass.
     */
    @Override
    public boolean m_6050_(final double mouseX, final double mouseY, final double delta)
    {
        if (EvlalixChat.instance != null && EvlalixChat.instance.chatRenderer != null)
        {
            EvlalixChat.instance.chatRenderer.scrollHistory((float)delta * 36.0f);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Checks keys in a fixed order and returns true for every key it handles, so none of them
     * reaches the superclass. Escape hands null to m_91152_, the same call that ends
     * sendCurrentMessage. Ctrl+A only moves the cursor to the end, because there is no selection.
     */
    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers)
    {
        final boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE)
        {
            this.f_96541_.m_91152_(null);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
        {
            this.sendCurrentMessage();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB)
        {
            this.autocomplete();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP)
        {
            this.recallPreviousMessage();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN)
        {
            this.recallNextMessage();
            return true;
        }
        // Page keys scroll by 120 units, where a positive value matches an upward wheel turn, and
        // they are consumed even when no renderer exists.
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP)
        {
            if (EvlalixChat.instance != null && EvlalixChat.instance.chatRenderer != null)
            {
                EvlalixChat.instance.chatRenderer.scrollHistory(120.0f);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN)
        {
            if (EvlalixChat.instance != null && EvlalixChat.instance.chatRenderer != null)
            {
                EvlalixChat.instance.chatRenderer.scrollHistory(-120.0f);
            }
            return true;
        }
        // Deletes once immediately and arms an 8-call delay before handleHeldDeleteKeys starts
        // repeating.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE)
        {
            this.deleteBeforeCursor();
            this.backspaceRepeatDelay = 8;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE)
        {
            this.deleteAfterCursor();
            this.deleteRepeatDelay = 8;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT)
        {
            this.cursor = Math.max(0, this.cursor - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT)
        {
            this.cursor = Math.min(this.text.length(), this.cursor + 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_HOME)
        {
            this.cursor = 0;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_END)
        {
            this.cursor = this.text.length();
            return true;
        }
        if (ctrl && keyCode == GLFW.GLFW_KEY_A)
        {
            this.cursor = this.text.length();
            return true;
        }
        // Line breaks are stripped so the text stays on one line; insert truncates the paste to
        // the room left under MAX_LEN, and any clipboard failure is ignored.
        if (ctrl && keyCode == GLFW.GLFW_KEY_V)
        {
            try
            {
                final String clip = this.f_96541_.f_91068_.m_90876_();
                if (clip != null && !clip.isEmpty())
                {
                    this.insert(clip.replace("\n", "").replace("\r", ""));
                }
            }
            catch (Throwable ignored) {}
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Removes the character to the left of the cursor; at position 0 nothing changes. The cursor
     * must lie within 0 to the text length, which every editing path maintains.
     */
    private void deleteBeforeCursor()
    {
        if (this.cursor > 0 && this.text != null && !this.text.isEmpty())
        {
            this.text = this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor);
            this.cursor--;
            this.resetCompletion();
        }
    }

    /**
     * Removes the character at the cursor and leaves the cursor in place; at the end of the text
     * nothing changes.
     */
    private void deleteAfterCursor()
    {
        if (this.text != null && this.cursor < this.text.length())
        {
            this.text = this.text.substring(0, this.cursor) + this.text.substring(this.cursor + 1);
            this.resetCompletion();
        }
    }

    /**
     * Inserts at the cursor and advances the cursor past the inserted text. Input longer than the
     * remaining room is cut: with 250 characters present, a 10-character paste inserts only its
     * first 6. Any edit clears completion state, so the next Tab starts fresh.
     */
    private void insert(String value)
    {
        if (value == null || value.isEmpty()) return;
        final int available = MAX_LEN - this.text.length();
        if (available <= 0) return;
        if (value.length() > available) value = value.substring(0, available);
        this.text = this.text.substring(0, this.cursor) + value + this.text.substring(this.cursor);
        this.cursor += value.length();
        this.resetCompletion();
    }

    /**
     * Restores the pre-Tab text if a completion is in effect and records it as the new base. It
     * then tries the dispatcher, then argument words when the cursor is past the first space, and
     * finally command names. Text that does not start with a slash gets none of these: an empty
     * line becomes "/", and anything else is left as it is.
     */
    private void autocomplete()
    {
        // Повторный Tab листает варианты для текста, каким он был до первой подстановки.
        if (this.completionIndex >= 0)
        {
            this.text = this.completionBase;
            this.cursor = this.completionBaseCursor;
        }
        this.completionBase = this.text;
        this.completionBaseCursor = this.cursor;
        final String current = this.text == null ? "" : this.text;
        if (!current.startsWith("/"))
        {
            if (current.isEmpty()) this.setTextFromHistory("/");
            this.resetCompletion();
            return;
        }
        if (this.autocompleteFromMinecraftDispatcher()) return;

        final int safeCursor = Math.max(0, Math.min(this.cursor, current.length()));
        final int firstSpace = current.indexOf(' ');
        if (firstSpace >= 0 && safeCursor > firstSpace)
        {
            if (this.autocompleteArgument(current, safeCursor)) return;
        }
        this.autocompleteCommand();
    }

    /**
     * Finds the command dispatcher by method name on the connection or on m_91403_(), and finds a
     * suggestion source the same way, falling back to the player object. The leading slash is
     * dropped before parsing, and suggestion ranges are moved forward by one to match the full
     * text. Returns false on any failure or empty result, so the caller can use the local lists.
     */
    private boolean autocompleteFromMinecraftDispatcher()
    {
        final String current = this.text == null ? "" : this.text;
        if (!current.startsWith("/") || this.mc.f_91074_ == null || this.mc.f_91074_.f_108617_ == null)
        {
            return false;
        }

        try
        {
            Object connection = this.mc.f_91074_.f_108617_;
            Object dispatcher = this.invokeFirst(connection, "getCommands", "getCommandDispatcher");
            if (dispatcher == null && this.mc.m_91403_() != null)
            {
                dispatcher = this.invokeFirst(this.mc.m_91403_(), "getCommands", "getCommandDispatcher");
            }
            if (dispatcher == null) return false;

            Object source = this.invokeFirst(connection, "getSuggestionsProvider", "getSuggestionProvider", "getSuggestionSource");
            if (source == null && this.mc.m_91403_() != null)
            {
                source = this.invokeFirst(this.mc.m_91403_(), "getSuggestionsProvider", "getSuggestionProvider", "getSuggestionSource");
            }
            if (source == null)
            {
                source = this.invokeFirst(this.mc.f_91074_, "createCommandSourceStack", "createCommandSource");
            }
            if (source == null) source = this.mc.f_91074_;

            // Example: "/gi" with the cursor at 3 parses "gi" with cursor 2, and a suggestion
            // "give" over range 0..2 becomes range 1..3 in the full text.
            final int safeCursor = Math.max(1, Math.min(this.cursor, current.length()));
            final String parseInput = current.substring(1);
            final int parseCursor = Math.max(0, Math.min(safeCursor - 1, parseInput.length()));

            Object parse = this.invokeMethodByName(dispatcher, "parse", new Class[] { String.class, Object.class }, new Object[] { parseInput, source });
            if (parse == null) return false;

            // The two-argument form completes at the cursor; the one-argument form is tried only
            // when the first returns nothing.
            Object future = this.invokeMethodByName(dispatcher, "getCompletionSuggestions", 2, parse, parseCursor);
            if (future == null)
            {
                future = this.invokeMethodByName(dispatcher, "getCompletionSuggestions", 1, parse);
            }
            if (future == null) return false;

            // Waits at most 250 ms, and a timeout returns false, while a missing timed get falls
            // back to an unbounded get. The cause is checked because reflective invocation wraps
            // the thrown exception.
            Object suggestions;
            try
            {
                suggestions = future.getClass().getMethod("get", long.class, java.util.concurrent.TimeUnit.class)
                        .invoke(future, 250L, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            catch (Throwable timeoutOrNoMethod)
            {
                // Ответ сервера обрабатывается в этом же потоке: не ждём его без конца.
                if (timeoutOrNoMethod.getCause() instanceof java.util.concurrent.TimeoutException) return false;
                suggestions = future.getClass().getMethod("get").invoke(future);
            }
            if (suggestions == null) return false;

            final Object listObj = suggestions.getClass().getMethod("getList").invoke(suggestions);
            if (!(listObj instanceof java.util.List) || ((java.util.List<?>)listObj).isEmpty()) return false;

            final java.util.List<?> raw = (java.util.List<?>)listObj;
            final java.util.List<CompletionOption> matches = new java.util.ArrayList<CompletionOption>();
            for (Object suggestion : raw)
            {
                if (suggestion == null) continue;
                final String value = String.valueOf(suggestion.getClass().getMethod("getText").invoke(suggestion));
                final Object range = suggestion.getClass().getMethod("getRange").invoke(suggestion);
                final int start = (Integer)range.getClass().getMethod("getStart").invoke(range);
                final int end = (Integer)range.getClass().getMethod("getEnd").invoke(range);
                matches.add(new CompletionOption(value, start + 1, end + 1));
            }
            if (matches.isEmpty()) return false;

            // The key covers only the text up to the cursor, and each option is encoded with its
            // range, so cycling continues only when both the prefix and the full option list
            // repeat.
            final String completionKey = "mc:" + current.substring(0, safeCursor).toLowerCase();
            final java.util.List<String> values = new java.util.ArrayList<String>();
            for (CompletionOption option : matches)
            {
                values.add(option.text + "@" + option.start + ":" + option.end);
            }
            if (completionKey.equals(this.lastCompletionPrefix)
                    && this.lastCompletionMatches != null
                    && this.lastCompletionMatches.equals(values))
            {
                this.completionIndex = (this.completionIndex + 1) % matches.size();
            }
            else
            {
                this.lastCompletionPrefix = completionKey;
                this.lastCompletionMatches = values;
                this.completionIndex = 0;
            }

            final CompletionOption chosen = matches.get(this.completionIndex);
            // Ranges are clamped to the text, with end never before start. Continuing the example,
            // "/gi" becomes "/give"; because the cursor lands at the end, a space is appended,
            // giving "/give " with the cursor after it.
            final int start = Math.max(0, Math.min(chosen.start, current.length()));
            final int end = Math.max(start, Math.min(chosen.end, current.length()));
            final String before = current.substring(0, start);
            final String after = current.substring(end);
            final String replacement = chosen.text == null ? "" : chosen.text;
            this.text = before + replacement + after;
            this.cursor = Math.min(this.text.length(), before.length() + replacement.length());
            if (this.cursor == this.text.length() && !this.text.endsWith(" "))
            {
                this.text = this.text + " ";
                this.cursor = this.text.length();
            }
            return true;
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Tries the public method with exactly these parameter types; if the lookup or the call fails,
     * it retries by name and argument count.
     */
    private Object invokeMethodByName(Object target, String name, Class<?>[] signature, Object[] args)
    {
        if (target == null) return null;
        try
        {
            Method m = target.getClass().getMethod(name, signature);
            m.setAccessible(true);
            return m.invoke(target, args);
        }
        catch (Throwable direct)
        {
            return this.invokeMethodByName(target, name, args == null ? 0 : args.length, args);
        }
    }

    /**
     * Searches the declared methods of the runtime class and each superclass below Object, then
     * all public methods. Returns the result of the first call with a matching name and parameter
     * count that does not throw. Null means either that none succeeded or that the method itself
     * returned null; the caller cannot tell which.
     */
    private Object invokeMethodByName(Object target, String name, int argCount, Object... args)
    {
        if (target == null) return null;
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                if (!m.getName().equals(name) || m.getParameterCount() != argCount) continue;
                try
                {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
                catch (Throwable ignored) {}
            }
        }
        for (Method m : target.getClass().getMethods())
        {
            if (!m.getName().equals(name) || m.getParameterCount() != argCount) continue;
            try
            {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
            catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Calls each named public no-argument method in turn and returns the first result whose call
     * does not throw, even a null one, so later names are not tried once an earlier method exists.
     */
    private Object invokeFirst(Object target, String... methods)
    {
        if (target == null) return null;
        for (String method : methods)
        {
            try
            {
                return target.getClass().getMethod(method).invoke(target);
            }
            catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * One suggestion, with its replace range given as character indexes into the full text, slash
     * included.
     */
    private static class CompletionOption
    {
        final String text;
        final int start;
        final int end;

        CompletionOption(String text, int start, int end)
        {
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * The command name runs from after the slash to the first space, or to the cursor when there
     * is no space or the space lies after the cursor. Example: "/te" gives prefix "te", and the
     * sorted matches include "teammsg", "teleport" and "tell". The first Tab yields "/teammsg "
     * with the cursor after the space, and further Tabs cycle through the rest.
     */
    private void autocompleteCommand()
    {
        final String current = this.text == null ? "" : this.text;
        if (!current.startsWith("/"))
        {
            this.setTextFromHistory("/");
            this.resetCompletion();
            return;
        }

        final int start = 1;
        int end = current.indexOf(' ');
        if (end < 0 || end > this.cursor) end = Math.min(this.cursor, current.length());
        if (end < start) end = start;
        final String prefix = current.substring(start, end).toLowerCase();

        final java.util.List<String> matches = this.collectCommandMatches(prefix);
        // With no match, the text is left unchanged and the completion state is kept.
        if (matches.isEmpty()) return;

        if (prefix.equals(this.lastCompletionPrefix)
                && this.lastCompletionMatches != null
                && this.lastCompletionMatches.equals(matches))
        {
            this.completionIndex = (this.completionIndex + 1) % matches.size();
        }
        else
        {
            this.lastCompletionPrefix = prefix;
            this.lastCompletionMatches = matches;
            this.completionIndex = 0;
        }

        final String command = matches.get(this.completionIndex);
        // Anything after the name is kept; when nothing follows, a space is added so that the
        // cursor at 1 + name length + 1 sits after it.
        String suffix = current.length() > end ? current.substring(end) : "";
        if (suffix.isEmpty()) suffix = " ";
        this.text = "/" + command + suffix;
        this.cursor = Math.min(this.text.length(), 1 + command.length() + 1);
    }

    /**
     * Replaces the whole space-delimited token around the cursor, including characters to the
     * right of the cursor up to the next space. Example: "/tp St" with the cursor at 6 gives
     * tokenStart 4 and prefix "st", so "stone" and matching player names are offered, producing
     * for instance "/tp stone ". Returns false when nothing matches, which lets command completion
     * run.
     */
    private boolean autocompleteArgument(final String current, final int safeCursor)
    {
        final int tokenStart = current.lastIndexOf(' ', Math.max(0, safeCursor - 1)) + 1;
        int tokenEnd = current.indexOf(' ', safeCursor);
        if (tokenEnd < 0) tokenEnd = current.length();
        final String prefix = current.substring(tokenStart, safeCursor).toLowerCase();
        final java.util.List<String> matches = this.collectArgumentMatches(prefix);
        if (matches.isEmpty()) return false;

        // The key includes everything before the token, so the same prefix in a different position
        // starts a new cycle.
        final String completionKey = "arg:" + current.substring(0, tokenStart).toLowerCase() + prefix;
        if (completionKey.equals(this.lastCompletionPrefix)
                && this.lastCompletionMatches != null
                && this.lastCompletionMatches.equals(matches))
        {
            this.completionIndex = (this.completionIndex + 1) % matches.size();
        }
        else
        {
            this.lastCompletionPrefix = completionKey;
            this.lastCompletionMatches = matches;
            this.completionIndex = 0;
        }

        final String replacement = matches.get(this.completionIndex);
        final String before = current.substring(0, tokenStart);
        String suffix = tokenEnd < current.length() ? current.substring(tokenEnd) : "";
        if (suffix.isEmpty()) suffix = " ";
        this.text = before + replacement + suffix;
        this.cursor = Math.min(this.text.length(), before.length() + replacement.length() + 1);
        return true;
    }

    /**
     * Offers the name taken from each entry of the connection's m_105142_() collection plus a set
     * of fixed argument words, matched by case-insensitive prefix and sorted.
     */
    private java.util.List<String> collectArgumentMatches(final String prefix)
    {
        final java.util.List<String> result = new java.util.ArrayList<String>();
        try
        {
            if (this.mc.f_91074_ != null && this.mc.f_91074_.f_108617_ != null)
            {
                for (net.minecraft.client.multiplayer.PlayerInfo info : this.mc.f_91074_.f_108617_.m_105142_())
                {
                    if (info != null && info.m_105312_() != null) this.addCommandMatch(result, info.m_105312_().getName(), prefix);
                }
            }
        }
        catch (Throwable ignored) {}

        final String[] common = new String[] { "true", "false", "clear", "rain", "thunder", "day", "night", "noon", "midnight",
                "survival", "creative", "adventure", "spectator", "peaceful", "easy", "normal", "hard",
                "@p", "@a", "@r", "@s", "@e", "~", "~ ~", "~ ~ ~", "replace", "destroy", "keep", "hollow", "outline",
                "north", "south", "east", "west", "up", "down", "stone", "dirt", "grass_block", "oak_planks", "air", "water", "lava" };
        for (String value : common) this.addCommandMatch(result, value, prefix);
        Collections.sort(result);
        return result;
    }

    /**
     * Combines the first-level node names of the connection's command dispatcher with a fixed list
     * of common commands, deduplicated and sorted, so completion still works when reflection
     * fails.
     */
    private java.util.List<String> collectCommandMatches(final String prefix)
    {
        final java.util.List<String> result = new java.util.ArrayList<String>();

        try
        {
            if (this.mc.f_91074_ != null && this.mc.f_91074_.f_108617_ != null)
            {
                Object dispatcher = this.invokeFirst(this.mc.f_91074_.f_108617_, "getCommands", "getCommandDispatcher");
                Object root = dispatcher == null ? null : dispatcher.getClass().getMethod("getRoot").invoke(dispatcher);
                Object childrenObj = root == null ? null : root.getClass().getMethod("getChildren").invoke(root);
                if (childrenObj instanceof Collection<?>)
                {
                    for (Object node : (Collection<?>)childrenObj)
                    {
                        Object nameObj = node.getClass().getMethod("getName").invoke(node);
                        if (nameObj instanceof String) this.addCommandMatch(result, (String)nameObj, prefix);
                    }
                }
            }
        }
        catch (Throwable ignored) {}

        final String[] fallback = new String[] { "help", "list", "me", "msg", "tell", "w", "teammsg", "tm", "gamemode", "tp", "teleport", "give", "effect", "time", "weather", "seed", "spawnpoint", "setworldspawn", "difficulty", "gamerule", "playsound" };
        for (String cmd : fallback) this.addCommandMatch(result, cmd, prefix);
        Collections.sort(result);
        return result;
    }

    /**
     * Matches case-insensitively but stores the original spelling; a null prefix matches
     * everything, and duplicates are judged by exact string.
     */
    private void addCommandMatch(final java.util.List<String> result, final String command, final String prefix)
    {
        if (command == null || command.isEmpty()) return;
        final String lower = command.toLowerCase();
        if (!lower.startsWith(prefix == null ? "" : prefix)) return;
        if (!result.contains(command)) result.add(command);
    }

    /**
     * After this, the next Tab starts at the first option and autocomplete does not restore a
     * previous base text. The cursor movement keys do not call this method.
     */
    private void resetCompletion()
    {
        this.lastCompletionPrefix = null;
        this.lastCompletionMatches = Collections.emptyList();
        this.completionIndex = -1;
    }

    /**
     * The first Up saves the current text as a draft and shows the newest entry; each further Up
     * moves one entry older and stops at the oldest.
     */
    private void recallPreviousMessage()
    {
        if (SENT_HISTORY.isEmpty()) return;

        if (this.historyCursor == -1)
        {
            this.draftBeforeHistory = this.text == null ? "" : this.text;
            this.historyCursor = SENT_HISTORY.size() - 1;
        }
        else if (this.historyCursor > 0)
        {
            this.historyCursor--;
        }
        this.setTextFromHistory(SENT_HISTORY.get(this.historyCursor));
    }

    /**
     * Does nothing unless history is being browsed; moving past the newest entry restores the
     * draft and ends browsing.
     */
    private void recallNextMessage()
    {
        if (SENT_HISTORY.isEmpty() || this.historyCursor == -1) return;

        if (this.historyCursor < SENT_HISTORY.size() - 1)
        {
            this.historyCursor++;
            this.setTextFromHistory(SENT_HISTORY.get(this.historyCursor));
        }
        else
        {
            this.historyCursor = -1;
            this.setTextFromHistory(this.draftBeforeHistory == null ? "" : this.draftBeforeHistory);
            this.draftBeforeHistory = "";
        }
    }

    /**
     * Also used to put "/" into an empty line. Truncates to MAX_LEN and puts the cursor at the
     * end.
     */
    private void setTextFromHistory(String value)
    {
        this.text = value == null ? "" : value;
        if (this.text.length() > MAX_LEN) this.text = this.text.substring(0, MAX_LEN);
        this.cursor = this.text.length();
        this.resetCompletion();
    }

    /**
     * Skips blank lines and a repeat of the newest entry, so sending "hi" twice in a row stores it
     * once; older repeats are kept.
     */
    private static void rememberSentMessage(String msg)
    {
        if (msg == null || msg.trim().isEmpty()) return;
        if (!SENT_HISTORY.isEmpty() && SENT_HISTORY.get(SENT_HISTORY.size() - 1).equals(msg)) return;
        SENT_HISTORY.add(msg);
        while (SENT_HISTORY.size() > MAX_SENT_HISTORY) SENT_HISTORY.remove(0);
    }

    /**
     * Trims the text; when it is non-empty and f_96541_.f_91074_ exists, the method records it and
     * passes it to f_91065_.m_93076_().m_93783_. It then echoes non-command lines to the chat
     * manager as "<name> text" and sends the line. Each step has its own try, so one failing step
     * does not skip the others. m_91152_(null) is called in every case, so an empty Enter behaves
     * like Escape.
     */
    private void sendCurrentMessage()
    {
        final String msg = this.text == null ? "" : this.text.trim();
        if (!msg.isEmpty() && this.f_96541_.f_91074_ != null)
        {
            rememberSentMessage(msg);

            try
            {
                this.f_96541_.f_91065_.m_93076_().m_93783_(msg);
            }
            catch (Throwable ignored) {}

            try
            {
                if (EvlalixChat.instance != null && EvlalixChat.instance.chatManager != null && !msg.startsWith("/"))
                {
                    final String self = this.f_96541_.f_91074_.m_7755_().getString();
                    EvlalixChat.instance.chatManager.addMessage(Component.m_237113_("<" + self + "> " + msg));
                }
            }
            catch (Throwable ignored) {}

            this.sendChatOrCommandCompat(msg);
        }
        this.f_96541_.m_91152_(null);
    }

    /**
     * Commands are sent without the leading slash. The method first tries the connection from
     * m_91403_(), or f_108617_ of f_91074_ when that is null, and uses the player object's own
     * methods as a last resort. For chat the original msg is passed, which equals payload because
     * it has no slash.
     */
    private void sendChatOrCommandCompat(final String msg)
    {
        if (msg == null || msg.trim().isEmpty() || this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;

        final String payload = msg.startsWith("/") ? msg.substring(1) : msg;
        Object connection = null;
        try { connection = this.f_96541_.m_91403_(); } catch (Throwable ignored) {}
        if (connection == null)
        {
            try { connection = this.f_96541_.f_91074_.f_108617_; } catch (Throwable ignored) {}
        }
        if (connection != null)
        {
            if (msg.startsWith("/"))
            {
                if (this.invokeStringMethod(connection, payload, "sendCommand", "sendUnsignedCommand", "sendCommandUnsigned", "performCommand"))
                {
                    return;
                }
            }
            else
            {
                if (this.invokeStringMethod(connection, payload, "sendChat", "sendUnsignedChat", "sendChatMessage", "sendChatUnsigned"))
                {
                    return;
                }
            }
        }

        if (msg.startsWith("/"))
        {
            if (this.invokeStringMethod(this.f_96541_.f_91074_, payload, "command", "sendCommand", "performCommand"))
            {
                return;
            }
        }
        else
        {
            this.invokeStringMethod(this.f_96541_.f_91074_, msg, "chat", "sendChat", "sendMessage");
        }
    }

    /**
     * For each name, looks for a single-String method declared on the target's class or any
     * superclass below Object, then among public methods. Returns true after the first call that
     * does not throw. An exception thrown by the called method counts the same as a missing
     * method, so the search continues.
     */
    private boolean invokeStringMethod(final Object target, final String value, final String... names)
    {
        if (target == null || names == null) return false;
        for (String name : names)
        {
            Class<?> c = target.getClass();
            while (c != null && c != Object.class)
            {
                try
                {
                    Method m = c.getDeclaredMethod(name, String.class);
                    m.setAccessible(true);
                    m.invoke(target, value);
                    return true;
                }
                catch (Throwable ignored)
                {
                    c = c.getSuperclass();
                }
            }
            try
            {
                Method m = target.getClass().getMethod(name, String.class);
                m.invoke(target, value);
                return true;
            }
            catch (Throwable ignored) {}
        }
        return false;
    }
}
