// Stand-in for ShowCaseView's DismissType option.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
