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
create table site (siteid varchar(8) primary key, orgid varchar(8) not null, disabled boolean,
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
  ('SITE', null, 'SITE'),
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
