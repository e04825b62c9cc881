rem 切换地图: on way 是要去的地图, 读档时为0
on way
[case 6 loadMap 6 5 10 0 break;
case 10 loadMap 10 5 1 1 break;]
on map
[case 6 call "/town.s" break;
case 10 setNpcNum 0 break;]
end
