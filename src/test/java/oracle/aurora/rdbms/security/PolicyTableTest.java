/*
 * Fills a POLICY table through JDBC, builds a PolicyTable over it with a stub IdManager, and
 * checks two things: the permissions it computes for a grantee, and who may change it. The rows
 * are created afresh before each check, so an insert or disable in one check does not reach
 * another. PolicyTable.Updater acts as one user: insert and disable change rows, and the checks
 * commit before reading permissions back with getPermissionsFor.
 */
package oracle.aurora.rdbms.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilePermission;
import java.nio.file.Path;
import java.security.PermissionCollection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import oracle.aurora.vm.Id;
import oracle.aurora.vm.IdImpl;
import oracle.aurora.vm.IdManager;
import oracle.aurora.vm.IdNotFoundException;
import oracle.jdbc.driver.OracleDriver;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PolicyTableTest {

    static final String URL = "jdbc:oracle:thin:scott/tiger@policy";
    /**
     * SQL string literals, quotes included, for the type_name column.
     */
    static final String FILE = "'java.io.FilePermission'";
    static final String TABLE_PERMISSION = "'oracle.aurora.rdbms.security.PolicyTablePermission'";

    /** Users by name and number; every class belongs to SYS. */
    static class Users implements IdManager {
        Hashtable byName = new Hashtable();
        Hashtable byNumber = new Hashtable();

        /**
         * A user's number is its place in the array, so in the rows below grantee# 2 is SCOTT, 3
         * is ADMIN and 4 is OTHER.
         */
        Users(String[] names) {
            for (int x = 0; x < names.length; x++) {
                Id id = new IdImpl(names[x], x);
                byName.put(names[x], id);
                byNumber.put(Long.valueOf(x), id);
            }
        }

        /**
         * An unknown name or number raises IdNotFoundException rather than returning null.
         */
        public Id getId(String name) throws IdNotFoundException {
            Id id = (Id) byName.get(name);
            if (id == null)
                throw new IdNotFoundException(name);
            return id;
        }

        public Id getId(long index) throws IdNotFoundException {
            Id id = (Id) byNumber.get(Long.valueOf(index));
            if (id == null)
                throw new IdNotFoundException("" + index);
            return id;
        }

        public Id owner(Class someClass) {
            return (Id) byName.get("SYS");
        }

        public Id currentId() {
            // The acting user is always SCOTT.
            return (Id) byName.get("SCOTT");
        }

        public Id invalidId() {
            // A fresh id numbered -1, which no user in the array has.
            return new IdImpl("invalid", -1);
        }
    }

    @TempDir
    Path dbDir;
    Users users = new Users(new String[] { "SYS", "PUBLIC", "SCOTT", "ADMIN", "OTHER" });
    PolicyTable table;

    @BeforeEach
    void createTable() throws Exception {
        // The database files go to a temporary folder that is new for each check, so the table and
        // the sequence are created anew each time.
        System.setProperty("aurora.db.dir", dbDir.toString());
        DriverManager.registerDriver(new OracleDriver());
        try (Connection conn = DriverManager.getConnection(URL)) {
            Statement s = conn.createStatement();
            s.execute("create table POLICY (kind# number, grantee# number, type_schema# number,"
                      + " type_name varchar2(4000), name varchar2(4000), action varchar2(4000),"
                      + " status# number, key number)");
            // Keys drawn from the sequence start at 100, above every key the seeded rows use.
            s.execute("create sequence POLICY_SEQ start with 100");
            // ADMIN may grant file permissions on /tmp/-, and OTHER could, but its row is inactive
            s.execute("insert into POLICY values (0, 3, 0, " + TABLE_PERMISSION
                      + ", '0:java.io.FilePermission#/tmp/-', null, 2, 1)");
            s.execute("insert into POLICY values (0, 4, 0, " + TABLE_PERMISSION
                      + ", '0:java.io.FilePermission#/tmp/-', null, 3, 2)");
            // SCOTT is kept out of /tmp/secret but for one file in it
            s.execute("insert into POLICY values (1, 2, 0, " + FILE + ", '/tmp/secret/-', 'read', 2, 4)");
            s.execute("insert into POLICY values (0, 2, 0, " + FILE + ", '/tmp/secret/open', 'read', 2, 5)");
            conn.commit();
        }
        table = new PolicyTable(users, URL, "SCOTT", "POLICY", "POLICY_SEQ", null);
    }

    /** A grant that an entitled user adds to the table is among the grantee's permissions. */
    @Test
    void grantedPermissionIsSeen() throws Exception {
        Id scott = users.getId("SCOTT");
        // The seeded grant covers only /tmp/secret/open, so SCOTT starts without read on /tmp/x.
        assertFalse(table.getPermissionsFor(scott).implies(new FilePermission("/tmp/x", "read")));

        PolicyTable.Updater admin = table.new Updater(users.getId("ADMIN"));
        // ADMIN's active entitlement covers file permissions under /tmp/-, so this grant is
        // allowed; insert returns the new row's key.
        long key = admin.insert(PolicyTable.RowConstants.GRANT, scott,
                                table.new TypeDescriptor(FilePermission.class), "/tmp/-", "read");
        admin.commit();

        assertTrue(key >= 100);
        PermissionCollection granted = table.getPermissionsFor(scott);
        assertTrue(granted.implies(new FilePermission("/tmp/x", "read")));
        // Only the read action was granted, and only to SCOTT.
        assertFalse(granted.implies(new FilePermission("/tmp/x", "write")));
        assertFalse(table.getPermissionsFor(users.getId("OTHER"))
                    .implies(new FilePermission("/tmp/x", "read")));
    }

    /** Only a user the table entitles may change it; an inactive entitlement counts for nothing. */
    @Test
    void updateNeedsAnActivePolicyTablePermission() throws Exception {
        final Id scott = users.getId("SCOTT");
        final PolicyTable.TypeDescriptor file = table.new TypeDescriptor(FilePermission.class);
        final PolicyTable.Updater other = table.new Updater(users.getId("OTHER"));
        // OTHER's one entitlement row is inactive, so it may not insert at all.
        assertThrows(SecurityException.class, () ->
            other.insert(PolicyTable.RowConstants.GRANT, scott, file, "/tmp/-", "read"));
        final PolicyTable.Updater admin = table.new Updater(users.getId("ADMIN"));
        // ADMIN is entitled only under /tmp/-, so a grant on /etc/- is refused as well.
        assertThrows(SecurityException.class, () ->
            admin.insert(PolicyTable.RowConstants.GRANT, scott, file, "/etc/-", "read"));
    }

    /** A restriction takes back what a grant gives, except where a grant inside it allows. */
    @Test
    void restrictionsNeedAGrantWithinThem() throws Exception {
        Id scott = users.getId("SCOTT");
        PolicyTable.Updater admin = table.new Updater(users.getId("ADMIN"));
        admin.insert(PolicyTable.RowConstants.GRANT, scott,
                     table.new TypeDescriptor(FilePermission.class), "/tmp/-", "read");
        admin.commit();

        // /tmp/a is readable through the grant, and /tmp/secret/a is kept out by the restriction.
        // /tmp/secret/open gets through because its own grant lies inside the restriction.
        PermissionCollection granted = table.getPermissionsFor(scott);
        assertTrue(granted.implies(new FilePermission("/tmp/a", "read")));
        assertFalse(granted.implies(new FilePermission("/tmp/secret/a", "read")));
        assertTrue(granted.implies(new FilePermission("/tmp/secret/open", "read")));

        admin = table.new Updater(users.getId("ADMIN"));
        // Disabling the restriction's row, key 4, returns true, and once that is committed
        // /tmp/secret/a is readable under the /tmp/- grant.
        assertTrue(admin.disable(4));
        admin.commit();
        assertTrue(table.getPermissionsFor(scott).implies(new FilePermission("/tmp/secret/a", "read")));
    }
}
