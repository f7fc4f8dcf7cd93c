-- Schema of the business server: the data dictionary, its value lists and settings, and one table
-- per persistent object. Loaded by db/setup; every run starts from an empty schema.
set client_min_messages = warning;
drop schema if exists public cascade;
create schema public;

-- Services: the name each object's sets are served under, and the class that serves it.
create table maxservice (servicename varchar(18) primary key, classname varchar(120) not null);

-- Objects: set class (empty for a plain set), owning service, and whether a table holds it.
create table maxobject (objectname varchar(30) primary key, classname varchar(120),
    servicename varchar(18) not null references maxservice, persistent boolean not null default true);

-- Attributes: only what a table's own columns cannot say, and every attribute of a
-- non-persistent object. maxtype is a type name of psdi.util.MaxType (UPPER, GL, ...).
create table maxattribute (objectname varchar(30) not null references maxobject,
    attributename varchar(30) not null, classname varchar(120), maxtype varchar(10),
    scale integer, required boolean not null default false, domainid varchar(18),
    primary key (objectname, attributename));

-- Relationships: where clauses with :attr bound from the parent record.
create table maxrelationship (name varchar(40) not null, parent varchar(30) not null,
    child varchar(30) not null, whereclause varchar(500) not null, primary key (name, parent));

-- Value lists: internal (maxvalue) and external (value) values of a domain.
create table synonymdomain (domainid varchar(18) not null, maxvalue varchar(30) not null,
    value varchar(30) not null, defaults boolean not null default false, primary key (domainid, value));

-- Settings variables, by organization and site (both null for a system-wide value).
create table maxvars (maxvarsid serial primary key, varname varchar(30) not null,
    varvalue varchar(200), orgid varchar(8), siteid varchar(8));

create table organization (orgid varchar(8) primary key, basecurrency1 varchar(8),
    basecurrency2 varchar(8));
create table site (siteid varchar(8) primary key, orgid varchar(8) not null, disabled boolean default false,
    billtoaddresscode varchar(12), shiptoaddresscode varchar(12), billtolaborcode varchar(8),
    shiptolaborcode varchar(8), primarysystem varchar(8));
create table autokey (autokeyid serial primary key, autokeyname varchar(30) not null,
    seed bigint not null default 0, orgid varchar(8), siteid varchar(8));
create table siteuser (siteuserid serial primary key, siteid varchar(8) not null,
    username varchar(30) not null);

insert into maxservice values
  ('SITE', 'psdi.app.site.SiteService'),
  ('MAXVARS', 'psdi.server.MaxVarService'),
  ('SECURITY', 'psdi.server.SecurityService');

insert into maxobject (objectname, classname, servicename) values
  ('ORGANIZATION', 'psdi.app.site.OrganizationSet', 'SITE'),
  ('SITE', 'psdi.app.site.SiteSet', 'SITE'),
  ('SITEUSER', null, 'SITE'),
  ('AUTOKEY', null, 'SITE'),
  ('MAXVARS', null, 'MAXVARS');

insert into maxattribute (objectname, attributename, maxtype, required) values
  ('ORGANIZATION', 'ORGID', 'UPPER', true),
  ('ORGANIZATION', 'BASECURRENCY1', 'UPPER', false),
  ('ORGANIZATION', 'BASECURRENCY2', 'UPPER', false),
  ('SITE', 'SITEID', 'UPPER', true),
  ('SITE', 'ORGID', 'UPPER', true),
  ('SITEUSER', 'SITEID', 'UPPER', true),
  ('MAXVARS', 'VARNAME', 'UPPER', true),
  ('MAXVARS', 'ORGID', 'UPPER', false),
  ('MAXVARS', 'SITEID', 'UPPER', false);

-- Asset catalog: classifications, their attributes, and the specifications of items, equipment
-- and locations.
create table classstructure (classstructureid varchar(20) primary key);
create table assetattribute (assetattrid varchar(20) primary key, datatype varchar(8));
create table measureunit (measureunitid varchar(16) primary key);
create table classspec (classspecid serial primary key, classstructureid varchar(20) not null,
    assetattrid varchar(20) not null, measureunitid varchar(16), domainid varchar(18),
    defaultnumvalue numeric(15,2), defaultalnvalue varchar(254), attrdescprefix varchar(30),
    useinitemspec boolean default false, useinitemdesc boolean default false, useineqspec boolean default false, useineqdesc boolean default false,
    useinlocspec boolean default false, useinlocdesc boolean default false, itemrequirevalue boolean default false, eqrequirevalue boolean default false,
    locrequirevalue boolean default false, itemsequence integer, eqsequence integer, locsequence integer,
    cs01 varchar(30), cs02 varchar(30), cs03 varchar(30), cs04 varchar(30), cs05 varchar(30),
    plustsection varchar(30));
create table item (itemnum varchar(30) primary key, description varchar(254), rotating boolean default false,
    classstructureid varchar(20));
create table equipment (eqnum varchar(30) primary key, description varchar(254), itemnum varchar(30),
    vendor varchar(12), classstructureid varchar(20));
create table locations (location varchar(30) not null, siteid varchar(8) not null,
    description varchar(254), itemnum varchar(30), classstructureid varchar(20),
    primary key (location, siteid));
create table companies (companiesid serial primary key, company varchar(12) not null,
    orgid varchar(8), disabled boolean default false);
create table itemspec (itemspecid serial primary key, itemnum varchar(30), classstructureid varchar(20),
    assetattrid varchar(20), measureunitid varchar(16), displaysequence integer,
    is01 varchar(30), is02 varchar(30), is03 varchar(30), is04 varchar(30), is05 varchar(30),
    alnvalue varchar(254), numvalue numeric(15,2), rotating boolean default false, alleqspecusevalue boolean default false,
    alllocspecusevalue boolean default false, changedate timestamp, changeby varchar(30), plustsection varchar(30));
create table equipmentspec (equipmentspecid serial primary key, eqnum varchar(30),
    classstructureid varchar(20), assetattrid varchar(20), measureunitid varchar(16),
    displaysequence integer, es01 varchar(30), es02 varchar(30), es03 varchar(30), es04 varchar(30),
    es05 varchar(30), alnvalue varchar(254), numvalue numeric(15,2), inheritedfromitem boolean default false,
    itemspecvalchanged boolean default false, changedate timestamp, changeby varchar(30), plustsection varchar(30));
create table locationspec (locationspecid serial primary key, location varchar(30), siteid varchar(8),
    classstructureid varchar(20), assetattrid varchar(20), measureunitid varchar(16),
    displaysequence integer, alnvalue varchar(254), numvalue numeric(15,2), itemspecvalchanged boolean default false);

insert into maxservice values
  ('ASSETCATALOG', 'psdi.app.assetcatalog.AssetCatalogService'),
  ('ITEM', 'psdi.server.AppService'),
  ('EQUIPMENT', 'psdi.server.AppService'),
  ('LOCATION', 'psdi.server.AppService'),
  ('COMPANY', 'psdi.server.AppService');

insert into maxobject (objectname, classname, servicename) values
  ('CLASSSTRUCTURE', null, 'ASSETCATALOG'),
  ('CLASSSPEC', 'psdi.app.assetcatalog.ClassSpecSet', 'ASSETCATALOG'),
  ('ASSETATTRIBUTE', null, 'ASSETCATALOG'),
  ('MEASUREUNIT', null, 'ASSETCATALOG'),
  ('ITEM', 'psdi.app.item.ItemSet', 'ITEM'),
  ('ITEMSPEC', 'psdi.app.item.ItemSpecSet', 'ITEM'),
  ('EQUIPMENT', 'psdi.app.equipment.EquipmentSet', 'EQUIPMENT'),
  ('EQUIPMENTSPEC', 'psdi.app.equipment.EquipmentSpecSet', 'EQUIPMENT'),
  ('LOCATIONS', 'psdi.app.location.LocationSet', 'LOCATION'),
  ('LOCATIONSPEC', 'psdi.app.location.LocationSpecSet', 'LOCATION'),
  ('COMPANIES', null, 'COMPANY');

insert into maxattribute (objectname, attributename, classname, maxtype) values
  ('CLASSSTRUCTURE', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('ASSETATTRIBUTE', 'ASSETATTRID', null, 'UPPER'),
  ('ASSETATTRIBUTE', 'DATATYPE', null, 'UPPER'),
  ('MEASUREUNIT', 'MEASUREUNITID', null, 'UPPER'),
  ('CLASSSPEC', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('CLASSSPEC', 'ASSETATTRID', null, 'UPPER'),
  ('CLASSSPEC', 'MEASUREUNITID', null, 'UPPER'),
  ('CLASSSPEC', 'SPECVALUE', null, 'ALN'),
  ('ITEM', 'ITEMNUM', null, 'UPPER'),
  ('ITEM', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('EQUIPMENT', 'EQNUM', null, 'UPPER'),
  ('EQUIPMENT', 'ITEMNUM', null, 'UPPER'),
  ('EQUIPMENT', 'VENDOR', 'psdi.app.equipment.FldEQVendor', 'UPPER'),
  ('EQUIPMENT', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('LOCATIONS', 'LOCATION', null, 'UPPER'),
  ('LOCATIONS', 'SITEID', null, 'UPPER'),
  ('LOCATIONS', 'ITEMNUM', null, 'UPPER'),
  ('LOCATIONS', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('COMPANIES', 'COMPANY', null, 'UPPER'),
  ('ITEMSPEC', 'ITEMNUM', null, 'UPPER'),
  ('ITEMSPEC', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('ITEMSPEC', 'ASSETATTRID', null, 'UPPER'),
  ('ITEMSPEC', 'MEASUREUNITID', null, 'UPPER'),
  ('EQUIPMENTSPEC', 'EQNUM', null, 'UPPER'),
  ('EQUIPMENTSPEC', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('EQUIPMENTSPEC', 'ASSETATTRID', null, 'UPPER'),
  ('EQUIPMENTSPEC', 'MEASUREUNITID', null, 'UPPER'),
  ('LOCATIONSPEC', 'LOCATION', null, 'UPPER'),
  ('LOCATIONSPEC', 'SITEID', null, 'UPPER'),
  ('LOCATIONSPEC', 'CLASSSTRUCTUREID', null, 'UPPER'),
  ('LOCATIONSPEC', 'ASSETATTRID', null, 'UPPER'),
  ('LOCATIONSPEC', 'MEASUREUNITID', null, 'UPPER');

insert into maxrelationship values
  ('CLASSSPEC', 'CLASSSTRUCTURE', 'CLASSSPEC', 'classstructureid = :classstructureid'),
  ('ITEMSPEC', 'CLASSSPEC', 'ITEMSPEC', 'classstructureid = :classstructureid and assetattrid = :assetattrid'),
  ('EQUIPMENTSPEC', 'CLASSSPEC', 'EQUIPMENTSPEC', 'classstructureid = :classstructureid and assetattrid = :assetattrid'),
  ('LOCATIONSPEC', 'CLASSSPEC', 'LOCATIONSPEC', 'classstructureid = :classstructureid and assetattrid = :assetattrid'),
  ('ASSETATTRIBUTE', 'CLASSSPEC', 'ASSETATTRIBUTE', 'assetattrid = :assetattrid'),
  ('MEASUREUNIT', 'CLASSSPEC', 'MEASUREUNIT', 'measureunitid = :measureunitid'),
  ('ITEM', 'CLASSSPEC', 'ITEM', 'classstructureid = :classstructureid'),
  ('EQUIPMENT', 'CLASSSPEC', 'EQUIPMENT', 'classstructureid = :classstructureid'),
  ('LOCATIONS', 'CLASSSPEC', 'LOCATIONS', 'classstructureid = :classstructureid'),
  ('ITEMSPECCLASS', 'CLASSSPEC', 'ITEMSPEC', 'classstructureid = :classstructureid'),
  ('EQUIPMENTSPECCLASS', 'CLASSSPEC', 'EQUIPMENTSPEC', 'classstructureid = :classstructureid'),
  ('LOCATIONSPECCLASS', 'CLASSSPEC', 'LOCATIONSPEC', 'classstructureid = :classstructureid'),
  ('CLASSSPEC', 'ITEMSPEC', 'CLASSSPEC', 'classstructureid = :classstructureid and assetattrid = :assetattrid'),
  ('CLASSSPEC', 'EQUIPMENTSPEC', 'CLASSSPEC', 'classstructureid = :classstructureid and assetattrid = :assetattrid'),
  ('CLASSSPEC', 'LOCATIONSPEC', 'CLASSSPEC', 'classstructureid = :classstructureid and assetattrid = :assetattrid'),
  ('ASSETATTRIBUTE', 'ITEMSPEC', 'ASSETATTRIBUTE', 'assetattrid = :assetattrid'),
  ('ASSETATTRIBUTE', 'EQUIPMENTSPEC', 'ASSETATTRIBUTE', 'assetattrid = :assetattrid'),
  ('ASSETATTRIBUTE', 'LOCATIONSPEC', 'ASSETATTRIBUTE', 'assetattrid = :assetattrid'),
  ('ROTATINGEQUIPMENTSPEC', 'ITEMSPEC', 'EQUIPMENTSPEC', 'assetattrid = :assetattrid and eqnum in (select eqnum from equipment where itemnum = :itemnum)'),
  ('ROTATINGLOCATIONSPEC', 'ITEMSPEC', 'LOCATIONSPEC', 'assetattrid = :assetattrid and location in (select location from locations where itemnum = :itemnum)'),
  ('EQUIPMENT', 'EQUIPMENTSPEC', 'EQUIPMENT', 'eqnum = :eqnum'),
  ('LOCATIONS', 'LOCATIONSPEC', 'LOCATIONS', 'location = :location and siteid = :siteid'),
  ('ITEMSPEC', 'ITEM', 'ITEMSPEC', 'itemnum = :itemnum'),
  ('EQUIPMENTSPECCLASS', 'EQUIPMENT', 'EQUIPMENTSPEC', 'eqnum = :eqnum'),
  ('LOCATIONSPECCLASS', 'LOCATIONS', 'LOCATIONSPEC', 'location = :location and siteid = :siteid');

-- Inventory: stock, lots, purchase orders and their lines, material receipts and transfers.
alter table item add column capitalized boolean default false, add column lotted boolean default false;
alter table locations add column type varchar(16), add column controlacc varchar(30);
create table inventory (inventoryid serial primary key, itemnum varchar(30) not null,
    location varchar(30) not null, siteid varchar(8) not null, stdcost numeric(15,2),
    avgcost numeric(15,2), lastcost numeric(15,2), controlacc varchar(30), binnum varchar(8),
    curbal numeric(15,2));
create table invlot (invlotid serial primary key, itemnum varchar(30), location varchar(30),
    siteid varchar(8), lotnum varchar(8));
create table invreserve (invreserveid serial primary key, ponum varchar(8), polinenum integer);
create table po (ponum varchar(8) not null, siteid varchar(8) not null, vendor varchar(12),
    internal boolean default false, status varchar(12), primary key (ponum, siteid));
create table poline (polineid serial primary key, ponum varchar(8), polinenum integer not null,
    siteid varchar(8), itemnum varchar(30), service boolean default false, receiptscomplete boolean default false,
    prorateservice boolean default false, conversion numeric(15,4), issue boolean default false, category varchar(8),
    unitcost numeric(15,4), orderqty numeric(15,2), proratecost numeric(15,2), orderunit varchar(8),
    remark varchar(254), requestedby varchar(30), storeloc varchar(30), gldebitacct varchar(30),
    manufacturer varchar(12), modelnum varchar(30), inspectionrequired boolean default false,
    pl1 varchar(30), pl2 varchar(30), pl3 varchar(30), pl4 varchar(30), pl5 varchar(30),
    pl6 varchar(30), pl7 varchar(30), pl8 varchar(30), pl9 varchar(30), pl10 varchar(30),
    plin1 varchar(30), plin2 varchar(30), plin3 varchar(30), plin6 varchar(30), plin7 varchar(30),
    plin8 varchar(30), plin9 varchar(30));
create table matrectrans (matrectransid serial primary key, itemnum varchar(30), siteid varchar(8),
    issuetype varchar(16), status varchar(12), ponum varchar(8), polinenum integer,
    requestnum varchar(10), receiptquantity numeric(15,2), quantity numeric(15,2),
    conversion numeric(15,4), exchangerate numeric(15,6), currencyorderunitcost numeric(15,4),
    currencyunitcost numeric(15,4), unitcost numeric(15,4), actualcost numeric(15,4),
    linecost numeric(15,2), currencylinecost numeric(15,2), loadedcost numeric(15,2),
    proratecost numeric(15,2), tax1 numeric(15,2), tax2 numeric(15,2), tax3 numeric(15,2),
    tax4 numeric(15,2), tax5 numeric(15,2), pounitcost numeric(15,4), polinecost numeric(15,2),
    oldavgcost numeric(15,4), totalcurbal numeric(15,2), rejectqty numeric(15,2), qtyheld numeric(15,2),
    issue boolean default false, category varchar(8), belongsto integer, manufacturer varchar(12),
    modelnum varchar(30), prorated boolean default false, receivedunit varchar(8), remark varchar(254),
    requestedby varchar(30), fromstoreloc varchar(30), fromsiteid varchar(8), frombin varchar(8),
    fromlot varchar(8), tostoreloc varchar(30), newsite varchar(8), tobin varchar(8), tolot varchar(8),
    glcreditacct varchar(30), gldebitacct varchar(30), eqnum varchar(30), wonum varchar(10),
    taskid integer, location varchar(30), receiptref integer,
    it1 varchar(30), it2 varchar(30), it3 varchar(30), it4 varchar(30), it5 varchar(30),
    it6 varchar(30), it7 varchar(30), it8 varchar(30), it9 varchar(30), it10 varchar(30),
    itin1 varchar(30), itin2 varchar(30), itin3 varchar(30), itin4 varchar(30), itin5 varchar(30),
    itin6 varchar(30), itin7 varchar(30));

update maxservice set classname = 'psdi.app.location.LocationService' where servicename = 'LOCATION';
insert into maxservice values ('INVENTORY', 'psdi.server.AppService'), ('PO', 'psdi.server.AppService');

insert into maxobject (objectname, classname, servicename, persistent) values
  ('INVENTORY', 'psdi.app.inventory.InventorySet', 'INVENTORY', true),
  ('INVLOT', 'psdi.app.inventory.InvLotSet', 'INVENTORY', true),
  ('INVRESERVE', null, 'INVENTORY', true),
  ('MATRECTRANS', 'psdi.app.inventory.MatRecTransSet', 'INVENTORY', true),
  ('TRANSFERCURITEM', 'psdi.app.inventory.virtual.TransferCurItemSet', 'INVENTORY', false),
  ('ISSUECURITEM', null, 'INVENTORY', false),
  ('PO', 'psdi.app.po.POSet', 'PO', true),
  ('POLINE', 'psdi.app.po.POLineSet', 'PO', true);

insert into maxattribute (objectname, attributename, classname, maxtype, domainid) values
  ('LOCATIONS', 'TYPE', null, 'UPPER', 'LOCTYPE'),
  ('LOCATIONS', 'CONTROLACC', null, 'GL', null),
  ('INVENTORY', 'STDCOST', 'psdi.app.inventory.FldInventoryStdCost', null, null),
  ('INVENTORY', 'ITEMNUM', null, 'UPPER', null),
  ('INVENTORY', 'LOCATION', null, 'UPPER', null),
  ('INVENTORY', 'SITEID', null, 'UPPER', null),
  ('INVENTORY', 'CONTROLACC', null, 'GL', null),
  ('INVENTORY', 'BINNUM', null, 'UPPER', null),
  ('INVLOT', 'LOTNUM', null, 'UPPER', null),
  ('PO', 'PONUM', null, 'UPPER', null),
  ('PO', 'SITEID', null, 'UPPER', null),
  ('PO', 'VENDOR', null, 'UPPER', null),
  ('POLINE', 'PONUM', null, 'UPPER', null),
  ('POLINE', 'ITEMNUM', null, 'UPPER', null),
  ('POLINE', 'STORELOC', null, 'UPPER', null),
  ('POLINE', 'GLDEBITACCT', null, 'GL', null),
  ('MATRECTRANS', 'ISSUETYPE', null, 'UPPER', 'ISSUETYP'),
  ('MATRECTRANS', 'STATUS', null, 'UPPER', 'RECEIPTSTATUS'),
  ('MATRECTRANS', 'ITEMNUM', null, 'UPPER', null),
  ('MATRECTRANS', 'SITEID', null, 'UPPER', null),
  ('MATRECTRANS', 'PONUM', null, 'UPPER', null),
  ('MATRECTRANS', 'POLINENUM', 'psdi.app.inventory.FldMatRecTransPoLineNum', null, null),
  ('MATRECTRANS', 'CONVERSION', 'psdi.app.inventory.FldMatRecTransConversion', null, null),
  ('MATRECTRANS', 'RECEIPTQUANTITY', 'psdi.app.inventory.FldMatRecTransReceiptQuantity', null, null),
  ('MATRECTRANS', 'INVOICEUNITCOST', 'psdi.app.inventory.FldMatRecTransInvoiceUnitCost', 'AMOUNT', null),
  ('MATRECTRANS', 'FROMSTORELOC', 'psdi.app.inventory.FldMatRecTransFromStoreLoc', 'UPPER', null),
  ('MATRECTRANS', 'TOSTORELOC', 'psdi.app.inventory.FldMatRecTransToStoreLoc', 'UPPER', null),
  ('MATRECTRANS', 'FROMSITEID', null, 'UPPER', null),
  ('MATRECTRANS', 'NEWSITE', null, 'UPPER', null),
  ('MATRECTRANS', 'FROMBIN', null, 'UPPER', null),
  ('MATRECTRANS', 'TOBIN', null, 'UPPER', null),
  ('MATRECTRANS', 'FROMLOT', null, 'UPPER', null),
  ('MATRECTRANS', 'TOLOT', null, 'UPPER', null),
  ('MATRECTRANS', 'CATEGORY', null, 'UPPER', null),
  ('MATRECTRANS', 'GLCREDITACCT', null, 'GL', null),
  ('MATRECTRANS', 'GLDEBITACCT', null, 'GL', null);

insert into maxattribute (objectname, attributename, classname, maxtype) values
  ('TRANSFERCURITEM', 'QUANTITY', 'psdi.app.inventory.virtual.FldTransferCurItemQuantity', 'DECIMAL'),
  ('TRANSFERCURITEM', 'UNITCOST', null, 'AMOUNT'),
  ('TRANSFERCURITEM', 'LINECOST', null, 'AMOUNT'),
  ('TRANSFERCURITEM', 'SITEID', null, 'UPPER'),
  ('TRANSFERCURITEM', 'TOSITEID', null, 'UPPER'),
  ('TRANSFERCURITEM', 'FROMSTORELOC', null, 'UPPER'),
  ('TRANSFERCURITEM', 'TOSTORELOC', null, 'UPPER'),
  ('TRANSFERCURITEM', 'FROMBIN', null, 'UPPER'),
  ('TRANSFERCURITEM', 'TOBIN', null, 'UPPER'),
  ('TRANSFERCURITEM', 'ISLOT', null, 'YORN'),
  ('TRANSFERCURITEM', 'FROMLOT', null, 'UPPER'),
  ('TRANSFERCURITEM', 'TOLOT', null, 'UPPER'),
  ('TRANSFERCURITEM', 'GLCREDITACCT', null, 'ALN'),
  ('TRANSFERCURITEM', 'GLDEBITACCT', null, 'ALN'),
  ('TRANSFERCURITEM', 'MEMO', null, 'ALN'),
  ('ISSUECURITEM', 'QUANTITY', 'psdi.app.inventory.virtual.FldIssueCurrentItemQuantity', 'DECIMAL'),
  ('ISSUECURITEM', 'UNITCOST', null, 'AMOUNT'),
  ('ISSUECURITEM', 'LINECOST', null, 'AMOUNT');

insert into maxrelationship values
  ('ITEM', 'INVENTORY', 'ITEM', 'itemnum = :itemnum'),
  ('MATRECTRANS', 'INVENTORY', 'MATRECTRANS', 'itemnum = :itemnum and siteid = :siteid and (tostoreloc = :location or fromstoreloc = :location)'),
  ('TRANSFERCURITEM', 'INVENTORY', 'TRANSFERCURITEM', ''),
  ('ISSUECURITEM', 'INVENTORY', 'ISSUECURITEM', ''),
  ('PO', 'POLINE', 'PO', 'ponum = :ponum and siteid = :siteid'),
  ('ITEM', 'POLINE', 'ITEM', 'itemnum = :itemnum'),
  ('POLINE', 'MATRECTRANS', 'POLINE', 'ponum = :ponum and polinenum = :polinenum'),
  ('PO', 'MATRECTRANS', 'PO', 'ponum = :ponum'),
  ('ITEM', 'MATRECTRANS', 'ITEM', 'itemnum = :itemnum'),
  ('FROMLOCATION', 'MATRECTRANS', 'LOCATIONS', 'location = :fromstoreloc and siteid = :fromsiteid'),
  ('LOCATIONS', 'MATRECTRANS', 'LOCATIONS', 'location = :tostoreloc and siteid = :newsite'),
  ('INVLOTTOLOT', 'MATRECTRANS', 'INVLOT', 'itemnum = :itemnum and location = :tostoreloc and siteid = :newsite and lotnum = :tolot'),
  ('MATRECTRANS_COURIER_LABOR', 'MATRECTRANS', 'MATRECTRANS', 'ponum = :ponum and polinenum = :polinenum and itemnum = :itemnum and tostoreloc = :fromstoreloc and siteid = :fromsiteid');

insert into synonymdomain (domainid, maxvalue, value, defaults) values
  ('ISSUETYP', 'RECEIPT', 'RECEIPT', true), ('ISSUETYP', 'RETURN', 'RETURN', true),
  ('ISSUETYP', 'TRANSFER', 'TRANSFER', true), ('ISSUETYP', 'INVOICE', 'INVOICE', true),
  ('ISSUETYP', 'ISSUE', 'ISSUE', true), ('ISSUETYP', 'MISCLRECEIPT', 'MISCLRECEIPT', true),
  ('RECEIPTSTATUS', 'WAPPR', 'WAPPR', true), ('RECEIPTSTATUS', 'APPR', 'APPR', true),
  ('LOCTYPE', 'STOREROOM', 'STOREROOM', true), ('LOCTYPE', 'COURIER', 'COURIER', true),
  ('LOCTYPE', 'LABOR', 'LABOR', true), ('LOCTYPE', 'OPERATING', 'OPERATING', true);

insert into autokey (autokeyname, seed) values ('LOTNUM', 1000);
insert into maxvars (varname, varvalue) values ('DEFISSUECOST', 'AVGCOST'), ('TRANSFERPOCOST', '1');

-- Invoices, their lines, cost distributions and receipt matches.
create table invoice (invoicenum varchar(8) not null, siteid varchar(8) not null,
    documenttype varchar(8), status varchar(8), vendor varchar(12), originvoicenum varchar(8),
    pretaxtotal numeric(15,2), linetotal numeric(15,2), primary key (invoicenum, siteid));
create table invoiceline (invoicelineid serial primary key, invoicenum varchar(8) not null,
    invoicelinenum integer not null, siteid varchar(8) not null, ponum varchar(8), polinenum integer,
    service boolean default false, invoiceqty numeric(15,2), unitcost numeric(15,4), linecost numeric(15,2),
    loadedcost numeric(15,2), matrectransid integer, servrectransid integer);
create table invoicecost (invoicecostid serial primary key, invoicenum varchar(8) not null,
    invoicelinenum integer not null, siteid varchar(8) not null, quantity numeric(15,2),
    unitcost numeric(15,4), linecost numeric(15,2), percentage numeric(6,2));
create table invoicematch (invoicematchid serial primary key, invoicenum varchar(8) not null,
    invoicelinenum integer not null, siteid varchar(8) not null, usermatched boolean default false,
    matrectransid integer, servrectransid integer);

insert into maxservice values ('INVOICE', 'psdi.server.AppService');

insert into maxobject (objectname, classname, servicename) values
  ('INVOICE', 'psdi.app.invoice.InvoiceSet', 'INVOICE'),
  ('INVOICELINE', 'psdi.app.invoice.InvoiceLineSet', 'INVOICE'),
  ('INVOICECOST', null, 'INVOICE'),
  ('INVOICEMATCH', 'psdi.app.invoice.InvoiceMatchSet', 'INVOICE');

insert into maxattribute (objectname, attributename, classname, maxtype, domainid) values
  ('INVOICE', 'INVOICENUM', null, 'UPPER', null),
  ('INVOICE', 'SITEID', null, 'UPPER', null),
  ('INVOICE', 'DOCUMENTTYPE', 'psdi.app.invoice.FldInvoiceDocumentType', 'UPPER', 'INVTYPE'),
  ('INVOICE', 'STATUS', null, 'UPPER', 'IVSTATUS'),
  ('INVOICE', 'VENDOR', null, 'UPPER', null),
  ('INVOICE', 'ORIGINVOICENUM', 'psdi.app.invoice.FldInvoiceOrigInvoice', 'UPPER', null),
  ('INVOICE', 'PRETAXTOTALFORUI', null, 'AMOUNT', null),
  ('INVOICELINE', 'INVOICENUM', null, 'UPPER', null),
  ('INVOICELINE', 'SITEID', null, 'UPPER', null),
  ('INVOICELINE', 'PONUM', null, 'UPPER', null),
  ('INVOICELINE', 'INVOICEQTY', 'psdi.app.invoice.FldInvoiceLineQty', null, null),
  ('INVOICELINE', 'UNITCOST', 'psdi.app.invoice.FldInvoiceLineUnitCost', null, null),
  ('INVOICELINE', 'LINECOST', 'psdi.app.invoice.FldInvoiceLineLineCost', null, null),
  ('INVOICELINE', 'LINECOSTFORUI', null, 'AMOUNT', null),
  ('INVOICELINE', 'LOADEDCOSTFORUI', null, 'AMOUNT', null),
  ('INVOICELINE', 'QTYFORUI', null, 'DECIMAL', null),
  ('INVOICECOST', 'UNITCOST', 'psdi.app.invoice.FldInvoiceCostUnitCost', null, null),
  ('INVOICECOST', 'LINECOSTFORUI', null, 'AMOUNT', null);

insert into maxrelationship values
  ('INVOICELINE', 'INVOICE', 'INVOICELINE', 'invoicenum = :invoicenum and siteid = :siteid'),
  ('MATRECTRANS', 'INVOICE', 'MATRECTRANS', 'matrectransid in (select matrectransid from invoicematch where invoicenum = :invoicenum and siteid = :siteid)'),
  ('POLINE', 'INVOICELINE', 'POLINE', 'ponum = :ponum and polinenum = :polinenum and siteid = :siteid'),
  ('INVOICECOST', 'INVOICELINE', 'INVOICECOST', 'invoicenum = :invoicenum and invoicelinenum = :invoicelinenum and siteid = :siteid'),
  ('INVOICEMATCH', 'INVOICELINE', 'INVOICEMATCH', 'invoicenum = :invoicenum and invoicelinenum = :invoicelinenum and siteid = :siteid');

insert into synonymdomain (domainid, maxvalue, value, defaults) values
  ('INVTYPE', 'INVOICE', 'INVOICE', true), ('INVTYPE', 'CREDIT', 'CREDIT', true),
  ('IVSTATUS', 'ENTERED', 'ENTERED', true), ('IVSTATUS', 'APPR', 'APPR', true),
  ('IVSTATUS', 'CANCEL', 'CANCEL', true), ('IVSTATUS', 'PAID', 'PAID', true);

-- Work orders, material issues and returns, job plans with their tasks and materials.
create table workorder (wonum varchar(10) primary key, parent varchar(10), taskid integer,
    status varchar(12), historyflag boolean default false);
create table matusetrans (matusetransid serial primary key, issuetype varchar(16), wonum varchar(10),
    taskid integer, refwo varchar(10), issueid integer, quantity numeric(15,2), qtyrequested numeric(15,2),
    qtyreturned numeric(15,2), unitcost numeric(15,4), currencyunitcost numeric(15,4),
    linecost numeric(15,2), currencylinecost numeric(15,2), exchangerate numeric(15,6));
create table jobplan (jpnum varchar(10) primary key);
create table jobtask (jobtaskid serial primary key, jpnum varchar(10) not null, jptask integer not null);
create table jobmaterial (jobmaterialid serial primary key, jpnum varchar(10), jptask integer,
    itemnum varchar(30), location varchar(30), itemqty numeric(15,2), unitcost numeric(15,4),
    linecost numeric(15,2), vendor varchar(12), directreq boolean default false);

insert into maxservice values ('WORKORDER', 'psdi.server.AppService'), ('JOBPLAN', 'psdi.server.AppService');

insert into maxobject (objectname, classname, servicename) values
  ('WORKORDER', 'psdi.app.workorder.WOSet', 'WORKORDER'),
  ('MATUSETRANS', 'psdi.app.inventory.MatUseTransSet', 'INVENTORY'),
  ('JOBPLAN', null, 'JOBPLAN'),
  ('JOBTASK', 'psdi.app.jobplan.JobTaskSet', 'JOBPLAN'),
  ('JOBMATERIAL', 'psdi.app.jobplan.JobMaterialSet', 'JOBPLAN');

insert into maxattribute (objectname, attributename, classname, maxtype, domainid) values
  ('WORKORDER', 'WONUM', null, 'UPPER', null),
  ('WORKORDER', 'PARENT', null, 'UPPER', null),
  ('WORKORDER', 'STATUS', null, 'UPPER', 'WOSTATUS'),
  ('MATUSETRANS', 'ISSUETYPE', null, 'UPPER', 'ISSUETYP'),
  ('MATUSETRANS', 'WONUM', 'psdi.app.inventory.FldMatUseTransWoNum', 'UPPER', null),
  ('MATUSETRANS', 'REFWO', null, 'UPPER', null),
  ('MATUSETRANS', 'QUANTITY', 'psdi.app.inventory.FldMatUseTransQuantity', null, null),
  ('MATUSETRANS', 'UNITCOST', 'psdi.app.inventory.FldMatUseTransUnitCost', null, null),
  ('JOBPLAN', 'JPNUM', null, 'UPPER', null),
  ('JOBTASK', 'JPNUM', null, 'UPPER', null),
  ('JOBMATERIAL', 'JPNUM', null, 'UPPER', null),
  ('JOBMATERIAL', 'ITEMNUM', 'psdi.app.jobplan.FldJobMaterialCost', 'UPPER', null),
  ('JOBMATERIAL', 'LOCATION', 'psdi.app.jobplan.FldJobMaterialCost', 'UPPER', null),
  ('JOBMATERIAL', 'ITEMQTY', 'psdi.app.jobplan.FldJobMaterialCost', null, null),
  ('JOBMATERIAL', 'VENDOR', null, 'UPPER', null);

insert into maxrelationship values
  ('MATUSETRANS', 'WORKORDER', 'MATUSETRANS', 'wonum = :wonum'),
  ('ISSUE', 'MATUSETRANS', 'MATUSETRANS', 'matusetransid = :issueid'),
  ('JOBTASK', 'JOBPLAN', 'JOBTASK', 'jpnum = :jpnum'),
  ('JOBMATERIAL', 'JOBPLAN', 'JOBMATERIAL', 'jpnum = :jpnum'),
  ('INVENTORY', 'JOBMATERIAL', 'INVENTORY', 'itemnum = :itemnum and location = :location');

insert into synonymdomain (domainid, maxvalue, value, defaults) values
  ('WOSTATUS', 'WAPPR', 'WAPPR', true), ('WOSTATUS', 'APPR', 'APPR', true),
  ('WOSTATUS', 'INPRG', 'INPRG', true), ('WOSTATUS', 'COMP', 'COMP', true),
  ('WOSTATUS', 'CLOSE', 'CLOSE', true), ('WOSTATUS', 'CAN', 'CAN', true);

-- Labor transactions, service receipts, financial periods and GL accounts.
create table financialperiods (financialperiod varchar(6) not null, orgid varchar(8) not null,
    periodstart timestamp not null, periodend timestamp not null, periodclosedate timestamp,
    primary key (financialperiod, orgid));
create table glcomponents (glcomponentsid serial primary key, orgid varchar(8), glorder integer,
    compvalue varchar(20), disabled boolean default false);
create table chartofaccounts (chartofaccountsid serial primary key, orgid varchar(8),
    glaccount varchar(30), disabled boolean default false);
create table accountdefaults (accountdefaultsid serial primary key, orgid varchar(8),
    gldefault varchar(30));
create table labtrans (labtransid serial primary key, enterdate timestamp, startdate timestamp,
    financialperiod varchar(6), ponum varchar(8), polinenum integer, payrate numeric(15,2),
    glcreditacct varchar(30), exchangerate numeric(15,6));
create table servrectrans (servrectransid serial primary key, quantity numeric(15,2),
    currencyunitcost numeric(15,4), currencylinecost numeric(15,2));

insert into maxservice values ('FINANCIAL', 'psdi.app.financial.FinancialService'), ('LABOR', 'psdi.server.AppService');

insert into maxobject (objectname, classname, servicename) values
  ('FINANCIALPERIODS', null, 'FINANCIAL'),
  ('GLCOMPONENTS', null, 'FINANCIAL'),
  ('CHARTOFACCOUNTS', null, 'FINANCIAL'),
  ('ACCOUNTDEFAULTS', null, 'FINANCIAL'),
  ('LABTRANS', 'psdi.app.labor.LabTransSet', 'LABOR'),
  ('SERVRECTRANS', null, 'PO');

insert into maxattribute (objectname, attributename, classname, maxtype) values
  ('GLCOMPONENTS', 'COMPVALUE', null, 'UPPER'),
  ('CHARTOFACCOUNTS', 'GLACCOUNT', null, 'GL'),
  ('ACCOUNTDEFAULTS', 'GLDEFAULT', 'psdi.app.financial.FldPartialGLAccount', 'GL'),
  ('LABTRANS', 'ENTERDATE', 'psdi.app.labor.FldLabTransEnterDate', null),
  ('LABTRANS', 'STARTDATE', 'psdi.app.labor.FldLabTransStartDate', null),
  ('LABTRANS', 'PONUM', null, 'UPPER'),
  ('LABTRANS', 'POLINENUM', 'psdi.app.labor.FldLabTransPOLineNum', null),
  ('LABTRANS', 'GLCREDITACCT', null, 'GL'),
  ('SERVRECTRANS', 'QTYTORECEIVE', 'psdi.app.labor.FldServRecTransQtyToReceive', 'DECIMAL');

insert into maxrelationship values
  ('POLINE', 'LABTRANS', 'POLINE', 'ponum = :ponum and polinenum = :polinenum');

insert into maxvars (varname, varvalue) values ('CHECKFPONSTARTDATE', '0'), ('DISABLEGLSWITCH', '0'), ('GLCHECKCOA', '0');

-- Workflow processes, their nodes and sub-process nodes, running instances; labor.
create table wfprocess (wfprocessid serial primary key, processid integer not null,
    processrev integer not null, processname varchar(20), description varchar(100),
    objectname varchar(30), enabled boolean default false);
create table wfnode (nodeid integer primary key, title varchar(30), description varchar(100));
create table wfsubprocess (wfsubprocessid serial primary key, processid integer not null,
    processrev integer not null, nodeid integer, subprocid integer);
create table wfinstance (wfinstanceid serial primary key, maintbname varchar(30), ownerkey varchar(40),
    processid integer, revision integer, active boolean default false, memo varchar(254));
create table labor (laborid serial primary key, laborcode varchar(8), orgid varchar(8),
    username varchar(30), pagepin varchar(60));

insert into maxservice values ('WORKFLOW', 'psdi.workflow.WorkFlowService');

update maxobject set classname = 'psdi.app.signature.SiteUserSet' where objectname = 'SITEUSER';
insert into maxobject (objectname, classname, servicename) values
  ('WFPROCESS', 'psdi.workflow.WFProcessSet', 'WORKFLOW'),
  ('WFNODE', null, 'WORKFLOW'),
  ('WFSUBPROCESS', 'psdi.workflow.WFSubProcessSet', 'WORKFLOW'),
  ('WFINSTANCE', null, 'WORKFLOW'),
  ('LABOR', 'psdi.app.labor.LaborSet', 'LABOR');

insert into maxattribute (objectname, attributename, classname, maxtype) values
  ('WFPROCESS', 'PROCESSNAME', null, 'UPPER'),
  ('WFPROCESS', 'OBJECTNAME', null, 'UPPER'),
  ('WFINSTANCE', 'MAINTBNAME', null, 'UPPER'),
  ('LABOR', 'LABORCODE', null, 'UPPER'),
  ('LABOR', 'ORGID', null, 'UPPER');

insert into maxrelationship values
  ('WFNODE', 'WFSUBPROCESS', 'WFNODE', 'nodeid = :nodeid'),
  ('WFINSTANCE', 'WFSUBPROCESS', 'WFINSTANCE', 'processid = :processid and active = :yes'),
  ('WFSUBPROCESS', 'WFPROCESS', 'WFSUBPROCESS', 'processid = :processid and processrev = :processrev');

insert into maxvars (varname, varvalue) values ('WFSUBPROCESS', '');

-- Work order pages: failure report, follow-up work orders, the work manager's calendar view.
alter table workorder add column problemcode varchar(8), add column safetyplanid varchar(8), add column origwonum varchar(10);
insert into maxattribute (objectname, attributename, maxtype) values
  ('WORKORDER', 'PROBLEMCODE', 'UPPER'), ('WORKORDER', 'SAFETYPLANID', 'UPPER'), ('WORKORDER', 'ORIGWONUM', 'UPPER');
insert into maxobject (objectname, classname, servicename, persistent) values
  ('CALENDARVIEW', 'psdi.app.workorder.virtual.CalendarViewSet', 'WORKORDER', false);
insert into maxattribute (objectname, attributename, maxtype) values ('CALENDARVIEW', 'VIEWDATE', 'DATETIME');
insert into autokey (autokeyname, seed) values ('WONUM', 1000);

-- Reordering: reorder pads and their locks, material requisitions, purchase requisitions.
alter table po add column statusdate timestamp, add column memo varchar(254);
create table reorderpad (reorderpadid serial primary key, siteid varchar(8), usrname varchar(30),
    location varchar(30), mrnum varchar(8), wonum varchar(10), itemnum varchar(30),
    description varchar(100), vendor varchar(12), agreementponum varchar(8), shipto varchar(30),
    currencycode varchar(8), reorderqty numeric(15,2), orderqty numeric(15,2), unitcost numeric(15,4),
    service boolean default false, mktplcitem boolean default false, prnum varchar(8), ponum varchar(8));
create table reordermutex (reordermutexid serial primary key, type varchar(20) not null,
    mutexkey varchar(30), siteid varchar(8), orgid varchar(8), username varchar(30) not null,
    insertdate timestamp not null, reorderrunning boolean default false);
create table mr (mrnum varchar(8) primary key);
create table pr (prnum varchar(8) not null, siteid varchar(8) not null, vendor varchar(12),
    shipto varchar(30), currencycode varchar(8), internal boolean default false, status varchar(12),
    statusdate timestamp, memo varchar(254), primary key (prnum, siteid));
create table prline (prlineid serial primary key, prnum varchar(8) not null, siteid varchar(8) not null,
    prlinenum integer, itemnum varchar(30), description varchar(100), orderqty numeric(15,2),
    unitcost numeric(15,4), linecost numeric(15,2), storeloc varchar(30), ponum varchar(8));

insert into maxservice values ('REORDER', 'psdi.app.inventory.ReorderService'), ('PR', 'psdi.server.AppService');

insert into maxobject (objectname, classname, servicename) values
  ('REORDERPAD', 'psdi.app.inventory.ReorderSet', 'REORDER'),
  ('REORDERMUTEX', null, 'REORDER'),
  ('MR', 'psdi.app.mr.MRSet', 'INVENTORY'),
  ('PR', 'psdi.app.pr.PRSet', 'PR'),
  ('PRLINE', null, 'PR');

insert into maxattribute (objectname, attributename, maxtype, domainid) values
  ('REORDERPAD', 'SITEID', 'UPPER', null), ('REORDERPAD', 'LOCATION', 'UPPER', null),
  ('REORDERPAD', 'MRNUM', 'UPPER', null), ('REORDERPAD', 'WONUM', 'UPPER', null),
  ('REORDERPAD', 'ITEMNUM', 'UPPER', null), ('REORDERPAD', 'VENDOR', 'UPPER', null),
  ('REORDERPAD', 'AGREEMENTPONUM', 'UPPER', null), ('REORDERPAD', 'PRNUM', 'UPPER', null),
  ('REORDERPAD', 'PONUM', 'UPPER', null), ('REORDERPAD', 'CURRENCYCODE', 'UPPER', null),
  ('REORDERMUTEX', 'TYPE', 'UPPER', null),
  ('MR', 'MRNUM', 'UPPER', null),
  ('PR', 'PRNUM', 'UPPER', null), ('PR', 'SITEID', 'UPPER', null), ('PR', 'VENDOR', 'UPPER', null),
  ('PR', 'STATUS', 'UPPER', 'PRSTATUS'),
  ('PRLINE', 'PRNUM', 'UPPER', null), ('PRLINE', 'ITEMNUM', 'UPPER', null), ('PRLINE', 'PONUM', 'UPPER', null),
  ('PO', 'STATUS', 'UPPER', null);

insert into maxrelationship values
  ('PRLINE', 'PR', 'PRLINE', 'prnum = :prnum and siteid = :siteid'),
  ('POLINE', 'PO', 'POLINE', 'ponum = :ponum and siteid = :siteid');

insert into synonymdomain (domainid, maxvalue, value, defaults) values
  ('PRSTATUS', 'WAPPR', 'WAPPR', true), ('PRSTATUS', 'APPR', 'APPR', true),
  ('PRSTATUS', 'COMP', 'COMP', true), ('PRSTATUS', 'CAN', 'CAN', true);

insert into autokey (autokeyname, seed) values ('PRNUM', 1000), ('PONUM', 1000);
insert into maxvars (varname, varvalue) values ('AUTOPOINT', ''), ('AUTOPOEXT', ''), ('WFONPRREORDER', '0'),
  ('WFONPOREORDER', '0'), ('MAXPRLINES', '0');
