package com.lemon.sz.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lemon.sz.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTableTest {

	@Test
	public void storesAUserAndReadsItBackUntilDeleted() {
		Context context = RuntimeEnvironment.getApplication();
		UserTable table = UserTable.getInstence(context);
		table.delete();
		UserEntity user = new UserEntity();
		user.USERID = 42;
		user.MOBILE = "13800000000";
		user.GREETING = "lemon";
		user.SEX = "1";
		table.insert(user);

		UserEntity read = table.search("42");
		assertEquals(42, read.USERID);
		assertEquals("13800000000", read.MOBILE);
		assertEquals("lemon", read.GREETING);
		assertNull(table.search("7"));

		table.delete();
		assertNull(table.search("42"));
	}
}
