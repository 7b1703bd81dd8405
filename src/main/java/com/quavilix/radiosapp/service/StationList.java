/*
 * Root element of the station XML, holding the inline list of station elements; CacheManager also
 * stores it as JSON. It can count stations per rn value as Region objects, or filter them down to
 * one rn.
 */
package com.quavilix.radiosapp.service;

import com.quavilix.radiosapp.model.Region;
import com.quavilix.radiosapp.model.Station;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "data")
public class StationList {

    @ElementList(inline = true)
    List<Station> stationList;

    public List<Station> getStationList() {
        return stationList;
    }

    /**
     * Needed when an instance is built directly, because the list stays null until a parser fills
     * it.
     */
    public void initStationList() {
        stationList = new ArrayList<Station>();
    }

    /**
     * Counts stations per rn in a TreeMap, so regions come out sorted by rn. For example, rn
     * values B, A, B yield Region(A, 1) then Region(B, 2).
     */
    public List<Region> getRegions() {
        Map<String, Integer> map = new TreeMap<String, Integer>();
        for (Station station : stationList) {
            if (map.containsKey(station.getRn())) {
                int count = map.get(station.getRn()) + 1;
                map.put(station.getRn(), count);
            } else {
                map.put(station.getRn(), 1);
            }
        }
        Iterator it = map.entrySet().iterator();
        List<Region> regions = new ArrayList<>();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            regions.add(new Region(pair.getKey().toString(), Integer.parseInt(pair.getValue().toString()) ));
        }
        return regions;
    }

    public List<Station> getStationListByRegion(String region) {
        List<Station> stations = new ArrayList<>();
        for (Station station :
             stationList) {
            if(station.getRn().equals(region))
                stations.add(station);

        }
        return stations;
    }
}
