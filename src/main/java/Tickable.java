/** Level constants: the scene pak of each level 0..11, opened as "/scene/" + name. */
public interface Tickable {
    /**
     * The index is the level number; twelve entries cover levels 0..11.
     */
    String[] sceneNames = {
        "scene0.pak", "scene1.pak", "scene2.pak", "scene3.pak", "scene4.pak", "scene5.pak",
        "scene6.pak", "scene7.pak", "scene8.pak", "scene9.pak", "scene10.pak", "scene11.pak"
    };
}
