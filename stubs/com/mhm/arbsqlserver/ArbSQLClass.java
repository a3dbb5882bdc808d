// Stand-in for the arbsqlserver library (not served by any registry): the connection settings
// that ArbDbSQL opens.
package com.mhm.arbsqlserver;

public class ArbSQLClass {
    public enum TypeSQL { SQLite, Web }

    public static class TConnection {
        public int index;
        public TypeSQL type = TypeSQL.SQLite;
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";

        public TConnection(int index_) {
            index = index_;
        }
    }
}
