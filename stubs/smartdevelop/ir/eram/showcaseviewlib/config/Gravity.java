// Stand-in for ShowCaseView's Gravity option.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    auto
}
