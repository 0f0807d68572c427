package com.telveno.coco.test;

import com.telveno.coco.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Made-up users for the test user list (UserListFragment), page by page.
 */
public class TestUtil {

    /**
     * count users of page (from 0): ids page * count + 1 onwards, each with a name and a phone
     * number built from its id, so every page holds other users.
     */
    public static List<User> getUserList(int page, int count) {
        List<User> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // The cast makes page * count a long product, so large pages cannot overflow int; page
            // 2 with count 10 gives ids 21 to 30.
            long id = (long) page * count + i;
            User user = new User(id, String.format("1380000%04d", id));
            user.setUserId(String.valueOf(id));
            user.setFirstName("User");
            user.setLastName(String.valueOf(id));
            list.add(user);
        }
        return list;
    }
}
