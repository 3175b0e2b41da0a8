/*
 * Mutable data for one person in a notification, turned into a platform Person whenever a
 * notification or a call style is built.
 */
package notifications;

import android.app.Person;
import android.content.Context;

import androidx.core.graphics.drawable.IconCompat;

public class PersonInfo {
    public String name;
    public IconCompat icon;
    public String uri;
    public String key;
    public boolean bot;
    public boolean important;

    /** API 28 and up. */
    public Person toPerson(Context context) {
        // A null icon stays null; otherwise IconCompat converts itself for this context. Every
        // call builds a new Person.
        return new Person.Builder().setName(name).setIcon(icon == null ? null : icon.toIcon(context))
                .setUri(uri).setKey(key).setBot(bot).setImportant(important).build();
    }
}
