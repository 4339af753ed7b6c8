// Stand-in for Minecraft 1.12's text component, the old name of Component; compile-level only.
package net.minecraft.util.text;

import net.minecraft.network.chat.Component;

public interface ITextComponent extends Component {
    /** getUnformattedText */
    String func_150260_c();

    /** getFormattedText */
    String func_150254_d();
}
