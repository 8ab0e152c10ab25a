package jaltebex;

import javafx.scene.Node;

// The mouse entered handler of HoverButton.setHoverGraphic; its work is reached only through hidden call sites.
class HoverButton$1 {
    final HoverButton owner;
    final HoverButton button;
    final Node graphic;

    HoverButton$1(HoverButton owner, HoverButton button, Node graphic) {
        this.owner = owner;
        this.button = button;
        this.graphic = graphic;
    }
}
