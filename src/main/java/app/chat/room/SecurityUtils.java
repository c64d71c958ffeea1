package app.chat.room;

public class SecurityUtils {
}
