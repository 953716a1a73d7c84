/*
 * Fills a scene's fields by reflection: each field marked BrisatoActor gets the actor whose layout
 * ID matches.
 */
package x.core.interfaces;

import java.lang.reflect.Field;

import x.core.ui.XActor;
import x.core.ui.XBaseScene;

public class BrisatoBind {
	public static void inject(XBaseScene scene) {
		Class<?> sceneClass = scene.getClass();
		// Only fields declared on the scene's own class are scanned; inherited fields are skipped.
		Field[] fields = sceneClass.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			field.setAccessible(true);
			BrisatoActor actorIDAnnotation = field.getAnnotation(BrisatoActor.class);
			if (actorIDAnnotation != null) {
				String id = actorIDAnnotation.value();
				XActor actor = scene.findActorByLayoutID(id);
				try {
					field.set(scene, actor);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}
	};
}
