package oracle.aurora.vm;

/**
 * An <code>Id</code> that is only a name and a number: it is in no
 * group, and it sees the classes of the VM's class path.
 */

public class IdImpl implements Id {

    private String name;
    private long number;

    public IdImpl(String name, long number) {
	this.name = name;
	this.number = number;
    }

    public long getNumber() {
	return number;
    }

    public Class lookupClass(String name)
    throws ClassNotFoundException {
	return Class.forName(name);
    }

    public boolean inGroup(Id group) {
	return false;
    }

    public Id[] getGroups() {
	return new Id[0];
    }

    public int hashCode() {
	return (int) number;
    }

    public boolean equals(Object obj) {
	return obj instanceof IdImpl && ((IdImpl) obj).number == number;
    }

    public String toString() {
	return name;
    }

}
