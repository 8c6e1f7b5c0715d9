/*
 * Checks ListSort, which orders a list in place by the value a named getter returns, with an order
 * string. The expected lists show three behaviours: numbers compare as numbers and text as text;
 * only "des", in any case, sorts descending; equal keys keep their input order. The sorted helper
 * copies the items into an Object list so one helper serves both CarType and Brand. It renders a
 * Brand by its name and anything else by toString.
 */
package com.ixmemex.usedcar;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.ixmemex.usedcar.domain.Brand;
import com.ixmemex.usedcar.domain.CarType;
import com.ixmemex.usedcar.util.ListSort;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ListSortTest {

    private static CarType type(int id, String name) {
        CarType t = new CarType();
        t.setId(id);
        t.setName(name);
        return t;
    }

    private static Brand brand(String initial, String name) {
        Brand b = new Brand();
        b.setInitial(initial);
        b.setName(name);
        return b;
    }

    private static List<String> sorted(List<?> items, String getter, String order) {
        List<Object> list = new ArrayList<>(items);
        // Sort works on the copy, so the shared asList fixtures keep their order between calls.
        new ListSort<Object>().Sort(list, getter, order);
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add(o instanceof Brand ? ((Brand) o).getName() : o.toString());
        }
        return out;
    }

    @Test
    public void sortsNumbersAsNumbersAndTextAsTextDescendingOnlyForDes() {
        // Ids 2, 10 and 1 tell the two comparisons apart: as numbers, descending gives 10, 2, 1,
        // while as strings "2" would sort above "10". In "DES" by name, "SUV" ends last because
        // its Latin code points sort below the Chinese ones.
        List<CarType> types = asList(type(2, "SUV"), type(10, "皮卡"), type(1, "轿车"));
        assertEquals(asList("皮卡", "SUV", "轿车"), sorted(types, "getId", "des"));
        assertEquals(asList("轿车", "SUV", "皮卡"), sorted(types, "getId", "asc"));
        assertEquals(asList("SUV", "皮卡", "轿车"), sorted(types, "getName", "DES"));
    }

    @Test
    public void keepsEqualKeysInTheirOrderSoLetterHeadersStayFirst() {
        // Each letter's header entry, named like its initial, comes before that letter's brands. A
        // stable sort on the initial keeps it first within the group in both directions.
        List<Brand> brands = asList(brand("B", "B"), brand("A", "A"), brand("B", "宝马"), brand("A", "奥迪"),
                brand("B", "奔驰"));
        assertEquals(asList("B", "宝马", "奔驰", "A", "奥迪"), sorted(brands, "getInitial", "des"));
        assertEquals(asList("A", "奥迪", "B", "宝马", "奔驰"), sorted(brands, "getInitial", "asc"));
    }
}
